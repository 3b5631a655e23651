/*
 * Inflates a list row and sets one inner view to this item's fixed height on every bind, so a
 * recycled row is resized too.
 */
package app.ui.item;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.res.Layout2;
import app.res.ViewIds;
import com.syrovia.view.menu.ItemBase;

public abstract class FixedHeightItem extends ItemBase {

    public int height;
    public FixedHeightItem(Object key, Object value, int height) {
        super(key, value);
        this.height = height;
    }

    protected int getLayoutId() {
        return Layout2.layout_empty_item;
    }

    @Override
    protected View initView(View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(getLayoutId(), null);
        }

        // The inner view with the item_view id is resized, not convertView, because inflating with
        // a null parent leaves the root without layout params. The height is in pixels or is a
        // LayoutParams constant such as MATCH_PARENT.
        View itemView = convertView.findViewById(ViewIds.item_view);
        ViewGroup.LayoutParams params = itemView.getLayoutParams();
        params.height = height;
        itemView.setLayoutParams(params);

        return convertView;
    }
}
