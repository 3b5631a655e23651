/*
 * Shows a footer row with hint text below a group of list items, with optional separator line,
 * text color, font size, gravity and ItemMode side padding. The first inflated footer records the
 * layout's padding in static fields shared by all footers. Each bind resets the vertical and side
 * padding from those fields, so padding changed on a reused view does not build up. The hint shows
 * the footer object when it is set, and otherwise the item name.
 */
package com.syrovia.view.menu;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrovia.view.ResourceUtils;
import com.syrovia.view.DzView;
import com.syrovia.view.R;

public class ItemListFooter extends ItemModifier {

    public ItemListFooter(Object name) {
        this(name, true);
    }

    public ItemListFooter(Object name, boolean hasLine) {
        this(ItemMode.Rectangle, name, hasLine);
    }

    public ItemListFooter(ItemMode itemMode, Object name, boolean hasLine) {
        // Defaults to the iOS hint color and the textsize_smaller dimension; both are resource
        // ids, resolved in initView.
        this(itemMode, name, hasLine, R.color.iOS_hintTextColor, R.dimen.textsize_smaller);
    }

    public ItemListFooter(ItemMode itemMode, Object name, boolean hasLine, int textColor, int fontSize) {
        super(null, name);
        this.itemMode = itemMode;
        this.hasLine = hasLine;
        this.textColor = textColor;
        this.fontSize = fontSize;
    }

    public ItemListFooter setFooter(Object value) {
        // Compares by reference, so an equal but distinct object still refreshes.
        if (footer != value) {
            footer = value;
            refreshView();
        }
        return this;
    }

    public ItemListFooter setTextColor(int value) {
        if (textColor != value) {
            textColor = value;
            refreshView();
        }
        return this;
    }

    public ItemListFooter setFontSize(int value) {
        if (fontSize != value) {
            fontSize = value;
            refreshView();
        }
        return this;
    }

    public ItemListFooter setTextGravity(int value) {
        if (gravity != value) {
            gravity = value;
            refreshView();
        }
        return this;
    }

    private Object footer;
    private int textColor;
    private int fontSize;
    /**
     * Defaults to start-top alignment.
     */
    private int gravity = Gravity.START | Gravity.TOP;

    private ItemMode itemMode;

    private boolean hasLine;

    /**
     * Static and set only once, from the first footer view inflated, and then shared by every
     * ItemListFooter. The value -1 means not yet recorded.
     */
    protected static int sPaddingTop = -1, sPaddingBottom = -1;
    private static int sPaddingLeft = -1, sPaddingRight = -1;

    @Override
    protected View initView(View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_list_footer_ios,
                    null);
            // hasLine is applied only to a view inflated here, not to a passed-in convertView.
            if (!hasLine) {
                View v = convertView.findViewById(R.id.ioslv_footer_sep);
                if (v != null) {
                    v.setVisibility(View.INVISIBLE);
                }
            }
            if (sPaddingBottom < 0) {
                sPaddingTop = convertView.getPaddingTop();
                sPaddingBottom = convertView.getPaddingBottom();
                sPaddingLeft = convertView.getPaddingLeft();
                sPaddingRight = convertView.getPaddingRight();
            }
        }
        final TextView tvHint = convertView.findViewById(R.id.ioslv_footer_hint);
        tvHint.setTextColor(ResourceUtils.getColor(textColor));
        tvHint.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtils.getDimension(fontSize));
        tvHint.setGravity(gravity);

        // Identity comparison with the NoPaddingHint marker. This hides the text and removes the
        // vertical padding, so the footer becomes a zero-height spacer apart from its separator.
        if (itemName == ItemsBuilder.NoPaddingHint) {
            tvHint.setVisibility(View.GONE);
            convertView.setPadding(convertView.getPaddingLeft(), 0, convertView.getPaddingRight(), 0);
        } else {
            convertView.setPadding(convertView.getPaddingLeft(), sPaddingTop, convertView.getPaddingRight(),
                    sPaddingBottom);
            // The footer object takes precedence over the name. The text view is GONE whenever
            // setViewContent shows nothing.
            tvHint.setVisibility(DzView.setViewContent(tvHint, footer == null ? getShownName() : footer) ? View.VISIBLE : View.GONE);
        }
        // Runs after the vertical padding is set and reads it back, so only the sides change here.
        // With a recorded left padding of 16 px, Rectangle uses 16 and RoundedRectangle uses 32.
        switch (itemMode) {
            case RoundedRectangle:
                // The side padding is twice the layout's recorded side padding on every bind.
                convertView.setPadding(sPaddingLeft * 2, convertView.getPaddingTop(), sPaddingRight * 2, convertView.getPaddingBottom());
                break;
            case Rectangle:
                convertView.setPadding(sPaddingLeft, convertView.getPaddingTop(), sPaddingRight, convertView.getPaddingBottom());
                break;
        }
        return convertView;
    }
}
