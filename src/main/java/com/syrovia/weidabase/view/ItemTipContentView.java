/*
 * Binds a stored string and colour onto the text_btn view of its layout each time the row is built
 * or recycled.
 */
package com.syrovia.weidabase.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrovia.view.ResourceUtils;
import com.syrovia.view.menu.ItemBase;
import com.syrovia.weidabase.R;

/**
 * Text row that shows a literal string; the colour is a resource id resolved through ResourceUtils.
 */
public class ItemTipContentView extends ItemBase {

    private String mContent;
    /**
     * A resource id, not an ARGB value; it is resolved on every bind.
     */
    private int mTextColor;

    public ItemTipContentView(String content, int textColor) {
        // The base item's icon and name are null; the text lives only in mContent.
        super(null, null);
        mContent = content;
        mTextColor = textColor;
    }

    /**
     * An override must supply a layout containing a TextView with id text_btn.
     */
    protected int getLayoutResID() {
        return R.layout.layout_item_tipcontent;
    }

    @Override
    protected View initView(View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(getLayoutResID(), null);
        }
        TextView v = (TextView) view.findViewById(R.id.text_btn);//R.id.text_btn
        v.setText(mContent);
        v.setTextColor(ResourceUtils.getColor(mTextColor));

        return view;
    }
}
