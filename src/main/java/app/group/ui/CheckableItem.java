/*
 * A menu row that pairs an arbitrary data object with a checked flag and shows a check icon beside
 * the item name. setChecked stores the flag and then calls refreshView. initView draws the
 * selected icon tinted with the base color when the flag is set, and the unselected icon tinted
 * gray otherwise.
 */
package app.group.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syrovia.common.DrawableUtils;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.ios.IOSImageView;
import com.syrovia.view.ios.IOSTextView;
import com.syrovia.view.menu.ItemBase;

import app.resources2.ColorResources;
import app.resources2.DrawableIds;
import app.resources2.LayoutRes;
import app.resources2.ViewIds;

public abstract class CheckableItem extends ItemBase {
    public Object data;
    /**
     * 该项是否被选中
     */
    private boolean checked;

    public CheckableItem(Object stringId, Object resId, Object data, boolean checked) {
        super(stringId, resId);
        this.data = data;
        this.checked = checked;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        refreshView();
    }

    @Override
    protected View initView(View convertView, ViewGroup parent) {
        View rtv;
        // A recycled row is reused without inflating again, so both the icon and the name are set
        // again below on every call.
        if (null == convertView) {
            rtv = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.layout_select_group, null);
        } else {
            rtv = convertView;
        }
        IOSImageView iv = rtv.findViewById(ViewIds.listitem_icon_begin);
        iv.setVisibility(View.VISIBLE);
        if (checked) {
            iv.setImageDrawable(DrawableUtils.tint(ResourceUtils.getDrawable(DrawableIds.check_selected), ResourceUtils.getColor(ColorResources.DZ_BASE_COLOR)));
        } else {
            iv.setImageDrawable(DrawableUtils.tint(ResourceUtils.getDrawable(DrawableIds.check_unselected), ResourceUtils.getColor(ColorResources.DZ_GRAY_COLOR)));
        }
        IOSTextView nv = rtv.findViewById(ViewIds.listitem_name);
        // itemName is cast to String, so anything other than a String here throws a
        // ClassCastException while the row is drawn.
        nv.setText((String) itemName);
        return rtv;
    }
}
