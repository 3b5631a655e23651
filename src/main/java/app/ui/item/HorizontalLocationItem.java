/*
 * Builds a row of horizontal placement controls: three tappable areas (left, select all, right)
 * and four alignment icons. Each tap goes to an abstract callback that a subclass implements. Each
 * icon is tinted from a color the item holds, set through the four setters. The tints are read
 * only inside initView, so a setter call shows on the next bind of the row, not on a view already
 * on screen.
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

public abstract class HorizontalLocationItem extends ItemBase {

    private ImageView alignLeftIcon, alignCenterIcon, alignRightIcon, alignGapIcon;
    /**
     * Color values passed to ResourceUtils.getColor at bind time; each stays 0 until its setter is
     * called.
     */
    private int alignLeftColor, alignCenterColor, alignRightColor, alignGapColor;

    protected HorizontalLocationItem(Object key, Object value) {
        super(key, value);
    }

    protected int getLayoutId() {
        return Layout2.layout_item_location2;
    }

    @Override
    protected View initView(View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(getLayoutId(), null);
        }
        ((RelativeLayout) convertView.findViewById(ViewIds.location_left)).setOnClickListener(v -> onLeftClick());
        ((RelativeLayout) convertView.findViewById(ViewIds.location_select_all)).setOnClickListener(v -> onSelectAllClick());
        ((RelativeLayout) convertView.findViewById(ViewIds.location_right)).setOnClickListener(v -> onRightClick());

        // Listeners and tints are set again on every bind, so a recycled row always calls back
        // into, and is colored by, the item now bound to it. The icon fields keep only the views
        // from the last bind.
        alignLeftIcon = convertView.findViewById(ViewIds.location_align_horizontal_left);
        alignLeftIcon.setOnClickListener(v -> onAlignLeftClick());
        alignLeftIcon.setImageTintList(ColorStateList.valueOf(ResourceUtils.getColor(alignLeftColor)));

        alignCenterIcon = convertView.findViewById(ViewIds.location_align_horizontal_center);
        alignCenterIcon.setOnClickListener(v -> onAlignCenterClick());
        alignCenterIcon.setImageTintList(ColorStateList.valueOf(ResourceUtils.getColor(alignCenterColor)));

        alignRightIcon = convertView.findViewById(ViewIds.location_align_horizontal_right);
        alignRightIcon.setOnClickListener(v -> onAlignRightClick());
        alignRightIcon.setImageTintList(ColorStateList.valueOf(ResourceUtils.getColor(alignRightColor)));

        alignGapIcon = convertView.findViewById(ViewIds.location_align_horizontal_gap);
        alignGapIcon.setOnClickListener(v -> onAlignGapClick());
        alignGapIcon.setImageTintList(ColorStateList.valueOf(ResourceUtils.getColor(alignGapColor)));
        return convertView;
    }

    public abstract void onLeftClick();

    public abstract void onSelectAllClick();

    public abstract void onRightClick();

    public abstract void onAlignLeftClick();

    public abstract void onAlignCenterClick();

    public abstract void onAlignRightClick();

    public abstract void onAlignGapClick();

    /**
     * Stores the value only; the left icon is retinted the next time initView runs.
     */
    public void setAlignLeftColor(int alignLeftColor) {
        this.alignLeftColor = alignLeftColor;
    }

    public void setAlignCenterColor(int alignCenterColor) {
        this.alignCenterColor = alignCenterColor;
    }

    public void setAlignRightColor(int alignRightColor) {
        this.alignRightColor = alignRightColor;
    }

    public void setAlignGapColor(int alignGapColor) {
        this.alignGapColor = alignGapColor;
    }
}
