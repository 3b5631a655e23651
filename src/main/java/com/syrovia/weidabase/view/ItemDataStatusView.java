/*
 * Shows a list row with an optional begin icon, a name, an optional status in parentheses, a
 * value, and at the end either an icon or a blank spacer. The status and the end-icon flag are
 * fixed by the protected constructor, while the value can change through setValue, which redraws
 * only on a real change. initView rebuilds every part each time the row is bound, so recycled rows
 * carry nothing over.
 */
package com.syrovia.weidabase.view;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syrovia.view.DzView;
import com.syrovia.view.ios.IOSImageView;
import com.syrovia.view.ios.IOSTextView;
import com.syrovia.view.menu.ItemBase;
import com.syrovia.weidabase.R;

public class ItemDataStatusView extends ItemBase {

    /**
     * Has no setter; a null status hides the status view entirely.
     */
    private Object mStatus;

    public Object itemValue;
    private boolean endIconVisible;

    /**
     * The end icon itself comes from the layout; showEndIcon only decides whether it is visible.
     */
    protected ItemDataStatusView(Object name, Object beginIconResId, Object status, Object value, boolean showEndIcon) {
        super(name, beginIconResId);
        itemValue = value;
        endIconVisible = showEndIcon;
        mStatus = status;
    }

    /**
     * Same change test as the cache row: null clears a non-null value, other values are compared
     * with equals, and only a change triggers a redraw.
     */
    public ItemDataStatusView setValue(Object o) {
        if (o == null) {
            if (this.itemValue != null) {
                this.itemValue = null;
                this.refreshView();
            }
        } else if (!o.equals(this.itemValue)) {
            this.itemValue = o;
            this.refreshView();
        }

        return this;
    }

    protected Object getShownValue() {
        return this.itemValue;
    }

    /**
     * 返回item的布局资源
     */
    protected int getLayoutResID() {
        return R.layout.layout_item_data_status_value;
    }

    /**
     * 初始化view
     */
    @SuppressLint("InflateParams")
    protected View initView(View convertView, ViewGroup parent) {
        View contentView = null;
        if (convertView == null)
            contentView = LayoutInflater.from(parent.getContext()).inflate(getLayoutResID(), null);
        else
            contentView = convertView;

        IOSImageView iconBegin = (IOSImageView) contentView.findViewById(R.id.listitem_icon_begin);
        View iconEmptyRight = contentView.findViewById(R.id.padding_value_right);
        IOSTextView txtName = (IOSTextView) contentView.findViewById(R.id.listitem_name);
        IOSTextView mStatusView = contentView.findViewById(R.id.listitem_status);
        IOSTextView txtValue = (IOSTextView) contentView.findViewById(R.id.listitem_value);
        IOSImageView iconEnd = contentView.findViewById(R.id.listitem_icon_end);

        // The icon stays visible only when setViewContent reports success; otherwise GONE removes
        // its space from the row.
        if (DzView.setViewContent(iconBegin, beginIcon))
            iconBegin.setVisibility(View.VISIBLE);
        else
            iconBegin.setVisibility(View.GONE);

        // name
        DzView.setViewContent(txtName, getShownName());
        if (mStatus != null) {
            mStatusView.setVisibility(View.VISIBLE);
            // The status is wrapped in parentheses, so a status of 3 shows as "(3)".
            DzView.setViewContent(mStatusView, "(" + mStatus + ")");
        } else {
            mStatusView.setVisibility(View.GONE);
        }

        // right value
        DzView.setViewContent(txtValue, getShownValue());

        // right end icon
        if (endIconVisible) {
            iconEnd.setVisibility(View.VISIBLE);
            iconEmptyRight.setVisibility(View.GONE);
        } else {
            iconEnd.setVisibility(View.GONE);
            iconEmptyRight.setVisibility(View.VISIBLE);
        }

        return contentView;
    }

}
