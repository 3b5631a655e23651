/*
 * Row that shows one string resource in one colour resource, both kept as ids and resolved again
 * each time initView binds the view.
 */
package com.syrovia.weidabase.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrovia.view.ResourceUtils;
import com.syrovia.view.menu.ItemBase;
import com.syrovia.weidabase.R;

public class ItemTextView extends ItemBase {

    /**
     * Passed to TextView.setText(int), so it must be a string resource id, not literal text.
     */
    private int mContentId;
    /**
     * A colour resource id resolved by ResourceUtils.getColor, not a packed colour value.
     */
    private int mTextColor;

    public ItemTextView(int textId, int textColor) {
        // Icon and name stay null; the text comes only from mContentId.
        super(null, null);
        mContentId = textId;
        mTextColor = textColor;
    }

    /**
     * Replaces the text resource id; the change appears only when the view is rebuilt.
     */
    public void setTextId( int textId ){
        mContentId = textId;
    }

    /**
     * An override must supply a layout with a TextView whose id is text_btn.
     */
    protected int getLayoutResID() {
        return R.layout.layout_set_layout;
    }

    @Override
    protected View initView(View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(getLayoutResID(), null);
        }
        TextView v = (TextView) view.findViewById(R.id.text_btn);//R.id.text_btn
        v.setText(mContentId);
        v.setTextColor(ResourceUtils.getColor(mTextColor));

        return view;
    }
}
