/*
 * Builds a row of vertical placement controls: one tappable bottom area and four alignment icons
 * (top, center, bottom, gap). Each tap goes to an abstract callback. Each icon is tinted from a
 * color field set through a setter and read only when initView runs, so a color change shows on
 * the next bind.
 */
package app.ui.item;

import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.res.Layout2;
import app.res.ViewIds;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.menu.ItemBase;

public abstract class VerticalLocationItem extends ItemBase {
    private ImageView alignTopIcon, alignVCenterIcon, alignBottomIcon, alignVGapIcon;
    /**
     * Color values handed to ResourceUtils.getColor at bind time; each is 0 until its setter runs.
     */
    private int alignTopColor, alignVCenterColor, alignBottomColor, alignVGapColor;

    protected VerticalLocationItem(Object key, Object value) {
        super(key, value);
    }

    protected int getLayoutId() {
        return Layout2.layout_item_location3;
    }

    @Override
    protected View initView(View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(getLayoutId(), null);
        }
        ((RelativeLayout) convertView.findViewById(ViewIds.location_bottom)).setOnClickListener(v -> onBottomClick());

        // Listeners and tints are reset on every bind, so a recycled row calls back into, and
        // shows the colors of, the item bound to it. The icon fields hold only the views from the
        // last bind.
        alignTopIcon = convertView.findViewById(ViewIds.location_align_vertical_top);
        alignTopIcon.setOnClickListener(v -> onAlignTopClick());
        alignTopIcon.setImageTintList(ColorStateList.valueOf(ResourceUtils.getColor(alignTopColor)));

        alignVCenterIcon = convertView.findViewById(ViewIds.location_align_vertical_center);
        alignVCenterIcon.setOnClickListener(v -> onAlignVCenterClick());
        alignVCenterIcon.setImageTintList(ColorStateList.valueOf(ResourceUtils.getColor(alignVCenterColor)));

        alignBottomIcon = convertView.findViewById(ViewIds.location_align_vertical_bottom);
        alignBottomIcon.setOnClickListener(v -> onAlignBottomClick());
        alignBottomIcon.setImageTintList(ColorStateList.valueOf(ResourceUtils.getColor(alignBottomColor)));

        alignVGapIcon = convertView.findViewById(ViewIds.location_align_vertical_gap);
        alignVGapIcon.setOnClickListener(v -> onAlignVGapClick());
        alignVGapIcon.setImageTintList(ColorStateList.valueOf(ResourceUtils.getColor(alignVGapColor)));
        return convertView;
    }

    public abstract void onBottomClick();

    public abstract void onAlignTopClick();

    public abstract void onAlignVCenterClick();

    public abstract void onAlignBottomClick();

    public abstract void onAlignVGapClick();

    /**
     * Setter names drop the align prefix but write the same fields: setBottomColor sets
     * alignBottomColor, which tints the bottom-alignment icon, not the bottom area.
     */
    public void setBottomColor(int bottomColor) {
        this.alignBottomColor = bottomColor;
    }

    public void setTopColor(int topColor) {
        this.alignTopColor = topColor;
    }

    public void setVCenterColor(int vCenterColor) {
        this.alignVCenterColor = vCenterColor;
    }

    public void setVGapColor(int vGapColor) {
        this.alignVGapColor = vGapColor;
    }
}
