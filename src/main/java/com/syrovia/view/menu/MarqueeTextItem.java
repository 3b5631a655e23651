/*
 * Builds an ItemNameValue row from one value, with the other two constructor arguments null and
 * the end element hidden by default. After the parent builds the view, the listitem_name text view
 * is set to scroll as a marquee. Clicks are accepted only when the end element is visible.
 */
package com.syrovia.view.menu;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrovia.view.DzView;
import com.syrovia.view.R;

public class MarqueeTextItem extends ItemNameValue {
    public MarqueeTextItem(int value) {
        super(null, Integer.valueOf(value), null, View.GONE);
    }

    public MarqueeTextItem(CharSequence value) {
        super(null, value, null, View.GONE);
    }

    public MarqueeTextItem(int value, int endVisibility) {
        super(null, Integer.valueOf(value), null, endVisibility);
    }

    public MarqueeTextItem(CharSequence value, int endVisibility) {
        super(null, value, null, endVisibility);
    }

    @Override
    protected View initView(View convertView, ViewGroup parent) {
        View view = super.initView(convertView, parent);
        // A null view from the superclass is returned as is, without touching the text view.
        if (view == null) return null;

        TextView tv_name = (TextView) view.findViewById(R.id.listitem_name);
        DzView.setTextViewMarquee(tv_name);
        return view;
    }

    @Override
    protected boolean isClickable() {
        // 仅在endVisibility为VISIBLE时允许点击
        return endVisibility == View.VISIBLE;
    }
}
