/*
 * Shows a header row with hint text above a group of list items, with a separator whose visibility
 * is set on every bind, and with text color, font size and ItemMode side padding. Padding is
 * recorded once from the first inflated header into static fields, which KeepShownHeader shares,
 * and each bind restores it, doubling the sides for RoundedRectangle. autoHide returns true for
 * plain headers and false for KeepShownHeader.
 */
package com.syrovia.view.menu;

import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrovia.view.ResourceUtils;
import com.syrovia.view.DzView;
import com.syrovia.view.R;

public class ItemListHeader extends ItemModifier {

    public ItemListHeader(Object name) {
        // Gives a visible separator with hasLine false. The separator is first hidden at inflation
        // and then made visible by the per-bind visibility.
        this(name, View.VISIBLE);
    }

    public ItemListHeader(Object name, boolean hasLine) {
        this(ItemMode.Rectangle, name, hasLine);
    }

    public ItemListHeader(ItemMode itemMode, Object name, boolean hasLine) {
        // Maps hasLine to the separator visibility: true gives VISIBLE and false gives INVISIBLE.
        this(itemMode, name, hasLine, hasLine ? View.VISIBLE : View.INVISIBLE, R.color.iOS_hintTextColor, R.dimen.textsize_smaller);
    }

    public ItemListHeader(Object name, int visibility) {
        this(ItemMode.Rectangle, name, visibility);
    }

    public ItemListHeader(ItemMode itemMode, Object name, int visibility) {
        // hasLine is false here, so only the visibility argument decides whether the separator
        // shows.
        this(itemMode, name, false, visibility, R.color.iOS_hintTextColor, R.dimen.textsize_smaller);
    }

    public ItemListHeader(ItemMode itemMode, Object name, boolean hasLine, int visibility, int textColor, int fontSize) {
        super(null, name);
        this.itemMode = itemMode;
        this.hasLine = hasLine;
        this.visibility = visibility;
        this.textColor = textColor;
        this.fontSize = fontSize;
    }

    public ItemListHeader setTextColor(int value) {
        if (value != textColor) {
            textColor = value;
            refreshView();
        }
        return this;
    }

    public ItemListHeader setFontSize(int value) {
        if (fontSize != value) {
            fontSize = value;
            refreshView();
        }
        return this;
    }

    public ItemListHeader setSepVisibility(int value) {
        if (value != visibility) {
            visibility = value;
            refreshView();
        }
        return this;
    }

    private int textColor;
    private int fontSize;
    /**
     * Applied to the separator on every bind; it overrides the INVISIBLE that hasLine false sets
     * at inflation.
     */
    private int visibility;
    private boolean hasLine;

    /**
     * Package-private so that KeepShownHeader can set it after calling a super constructor that
     * fixes Rectangle.
     */
    ItemMode itemMode;

    protected static int sPaddingTop = -1, sPaddingBottom = -1;
    private static int sPaddingLeft = -1, sPaddingRight = -1;

    @Override
    protected View initView(View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_list_header_ios,
                    null);
            if (!hasLine) {
                View v = convertView.findViewById(R.id.ioslv_header_sep);
                if (v != null) {
                    v.setVisibility(View.INVISIBLE);
                }
            }
            // Recorded from the first header inflated, including a KeepShownHeader; -1 means not
            // yet recorded.
            if (sPaddingTop < 0) {
                sPaddingTop = convertView.getPaddingTop();
                sPaddingBottom = convertView.getPaddingBottom();
                sPaddingLeft = convertView.getPaddingLeft();
                sPaddingRight = convertView.getPaddingRight();
            }
        }
        final TextView tvHint = convertView.findViewById(R.id.ioslv_header_hint);
        tvHint.setTextColor(ResourceUtils.getColor(textColor));
        tvHint.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtils.getDimension(fontSize));

        // Assumes the layout contains the separator; this call is not null-checked, unlike the one
        // above.
        convertView.findViewById(R.id.ioslv_header_sep).setVisibility(visibility);

        // Identity comparison with the NoPaddingHint marker, which hides the text and zeroes the
        // vertical padding.
        if (itemName == ItemsBuilder.NoPaddingHint) {
            tvHint.setVisibility(View.GONE);
            convertView.setPadding(convertView.getPaddingLeft(), 0, convertView.getPaddingRight(), 0);
        } else {
            convertView.setPadding(convertView.getPaddingLeft(), sPaddingTop, convertView.getPaddingRight(),
                    sPaddingBottom);
            tvHint.setVisibility(DzView.setViewContent(tvHint, getShownName()) ? View.VISIBLE : View.GONE);
        }
        // Keeps the vertical padding chosen above and sets only the sides, for example a recorded
        // left padding of 12 px becomes 24 px in RoundedRectangle mode.
        switch (itemMode) {
            case RoundedRectangle:
                // Side padding is twice the side padding of the inflated layout.
                convertView.setPadding(sPaddingLeft * 2, convertView.getPaddingTop(), sPaddingRight * 2, convertView.getPaddingBottom());
                break;
            case Rectangle:
                convertView.setPadding(sPaddingLeft, convertView.getPaddingTop(), sPaddingRight, convertView.getPaddingBottom());
                break;
        }
        return convertView;
    }

    public boolean autoHide() {
        return true;
    }

    public static class KeepShownHeader extends ItemListHeader {
        public KeepShownHeader(Object name) {
            // hasLine true here leads, through the chain, to a visible separator.
            this(name, true);
        }

        public KeepShownHeader(Object name, boolean hasLine) {
            this(ItemMode.Rectangle, name, hasLine);
        }

        public KeepShownHeader(ItemMode itemMode, Object name, boolean hasLine) {
            // The super constructor fixes Rectangle mode, so the requested mode is assigned
            // afterwards.
            super(name, hasLine);
            this.itemMode = itemMode;
        }

        @Override
        public boolean autoHide() {
            return false;
        }
    }
}
