/*
 * Shows a hint row whose text is the item name, reusing the header hint view id. The layout's
 * vertical padding is recorded once into static fields from the first inflation and restored on
 * each bind, except for the NoPaddingHint marker, which hides the text and zeroes the vertical
 * padding.
 */
package com.syrovia.view.menu;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrovia.view.DzView;
import com.syrovia.view.R;

public class ItemListHinter extends ItemModifier {
    public ItemListHinter(Object name) {
        super(null, name);
    }

    /**
     * Separate from the header and footer fields; -1 means not yet recorded.
     */
    protected static int sPaddingTop = -1, sPaddingBottom = -1;

    @Override
    protected View initView(View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_list_hinter_ios,
                    null);
            if (sPaddingTop < 0) {
                sPaddingTop = convertView.getPaddingTop();
                sPaddingBottom = convertView.getPaddingBottom();
            }
        }
        final TextView tvHint = convertView.findViewById(R.id.ioslv_header_hint);
        if (itemName == ItemsBuilder.NoPaddingHint) {
            tvHint.setVisibility(View.GONE);
            convertView.setPadding(convertView.getPaddingLeft(), 0, convertView.getPaddingRight(), 0);
        } else {
            convertView.setPadding(convertView.getPaddingLeft(), sPaddingTop, convertView.getPaddingRight(),
                    sPaddingBottom);
            // The text view is GONE whenever setViewContent shows nothing for the name.
            tvHint.setVisibility(DzView.setViewContent(tvHint, getShownName()) ? View.VISIBLE : View.GONE);
        }
        return convertView;
    }
}
