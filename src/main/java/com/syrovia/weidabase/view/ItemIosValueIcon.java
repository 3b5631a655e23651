/*
 * A settings row with an optional leading icon, a name, a value and a trailing icon drawn from
 * iconId. When endSupportClick is true, the trailing icon is tinted with the base color and a tap
 * on it calls the subclass's onIconClick. Otherwise it is tinted gray and gets no listener here.
 * setValue rebuilds the row only when the value changes by equals.
 */
package com.syrovia.weidabase.view;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syrovia.common.DrawableUtils;
import com.syrovia.view.DzView;
import com.syrovia.view.ios.IOSImageView;
import com.syrovia.view.ios.IOSTextView;
import com.syrovia.view.menu.ItemBase;
import com.syrovia.weidabase.R;

public abstract class ItemIosValueIcon extends ItemBase {
    private Object itemValue;
    private final int iconId;
    /**
     * Fixed at construction; decides both the trailing icon's tint and whether initView attaches
     * its click listener.
     */
    private final boolean endSupportClick;

    protected ItemIosValueIcon(Object tag, Object orig, Object value, int iconId, boolean endSupportClick) {
        super(tag, orig);
        itemValue = value;
        this.iconId = iconId;
        this.endSupportClick = endSupportClick;
    }

    /**
     * Refreshes only on a change judged by equals; null clears the value and refreshes only if a
     * value was set.
     */
    public ItemIosValueIcon setValue(Object value) {
        if (value == null) {
            if (itemValue != null) {
                itemValue = null;
                refreshView();
            }
        } else if (!value.equals(itemValue)) {
            itemValue = value;
            refreshView();
        }
        return this;
    }

    protected Object getShownValue() {
        return itemValue;
    }

    protected int getLayoutResID() {
        return R.layout.layout_item_value_icon;
    }

    @Override
    protected View initView(View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(getLayoutResID(), null);
        }

        IOSImageView mImageBeginLayout = (IOSImageView) view.findViewById(R.id.listitem_icon_begin);
        IOSTextView mNameView = (IOSTextView) view.findViewById(R.id.item_scan_name);
        IOSTextView mValueView = (IOSTextView) view.findViewById(R.id.listitem_value);
        IOSImageView mImageEndLayout = (IOSImageView) view.findViewById(R.id.listitem_icon_end);

        // The leading icon is GONE when setViewContent returns false for beginIcon and VISIBLE
        // otherwise; both branches set it because views are reused.
        if (!DzView.setViewContent(mImageBeginLayout, beginIcon)) {
            mImageBeginLayout.setVisibility(View.GONE);
        } else {
            mImageBeginLayout.setVisibility(View.VISIBLE);
        }
        DzView.setViewContent(mNameView, getShownName());
        DzView.setViewContent(mValueView, getShownValue());
        // The null check lets a subclass layout from getLayoutResID leave out the trailing icon.
        if (null != mImageEndLayout) {
            if (endSupportClick) {
                // DrawableUtils.tint builds the trailing drawable from iconId in the given color:
                // base color when clickable, gray otherwise.
                Drawable drawable = DrawableUtils.tint(view.getContext(), iconId, R.color.DZ_BASE_COLOR);
                mImageEndLayout.setImageDrawable(drawable);
                mImageEndLayout.setOnClickListener(v -> {
                    onIconClick();
                });
            } else {
                Drawable drawable = DrawableUtils.tint(view.getContext(), iconId, R.color.DZ_GRAY_COLOR);
                mImageEndLayout.setImageDrawable(drawable);
            }
        }
        return view;
    }

    /**
     * Called only when endSupportClick is true and the trailing icon exists.
     */
    protected abstract void onIconClick();
}
