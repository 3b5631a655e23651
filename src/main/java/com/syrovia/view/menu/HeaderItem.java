/*
 * A non-clickable section header row with a hint text and a separator line. A boolean given to a
 * constructor is turned into VISIBLE or INVISIBLE, and in every case the separator's visibility is
 * reapplied from separatorVisibility on each bind. The first inflated header stores the layout
 * paddings in static fields. Later binds use them to restore vertical padding after a nameless
 * header zeroed it, and to double the horizontal padding in rounded mode. PlainHeaderItem differs
 * only in reporting no separator through hasSeparator.
 */
package com.syrovia.view.menu;

import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrovia.view.ColorResources;
import com.syrovia.view.DimenResourceIds;
import app.resources2.LayoutRes;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.ViewIds;
import com.syrovia.view.ViewUtils;

public class HeaderItem extends NonInteractiveItem {

    ItemMode mode = ItemMode.Rectangle;

    private boolean showSeparator;

    /**
     * A View visibility constant set on the separator on every bind, after the check done at
     * inflation.
     */
    private int separatorVisibility;

    private int textColor;

    private int textSize;

    /**
     * -1 marks padding not yet captured. The top/bottom pair and the left/right pair are each
     * captured together from the first inflated header.
     */
    protected static int headerPaddingTop = -1;

    protected static int headerPaddingBottom = -1;

    private static int headerPaddingLeft = -1;

    private static int headerPaddingRight = -1;

    /**
     * 0 equals View.VISIBLE, so a header built from a name alone shows its separator.
     */
    public HeaderItem(Object name) {
        this(name, 0);
    }

    public HeaderItem(Object name, boolean showSeparator) {
        this(ItemMode.Rectangle, name, showSeparator);
    }

    public HeaderItem(ItemMode mode, Object name, boolean showSeparator) {
        this(mode, name, showSeparator, showSeparator ? View.VISIBLE : View.INVISIBLE, ColorResources.iOS_hintTextColor, DimenResourceIds.textsize_smaller);
    }

    public HeaderItem(Object name, int separatorVisibility) {
        this(ItemMode.Rectangle, name, separatorVisibility);
    }

    public HeaderItem(ItemMode mode, Object name, int separatorVisibility) {
        this(mode, name, false, separatorVisibility, ColorResources.iOS_hintTextColor, DimenResourceIds.textsize_smaller);
    }

    public HeaderItem(ItemMode mode, Object name, boolean showSeparator, int separatorVisibility, int textColor, int textSize) {
        super(null, name);
        this.mode = mode;
        this.showSeparator = showSeparator;
        this.separatorVisibility = separatorVisibility;
        this.textColor = textColor;
        this.textSize = textSize;
    }

    public static class PlainHeaderItem extends HeaderItem {

        public PlainHeaderItem(Object name) {
            this(name, true);
        }

        public PlainHeaderItem(Object name, boolean showSeparator) {
            this(ItemMode.Rectangle, name, showSeparator);
        }

        public PlainHeaderItem(ItemMode mode, Object name, boolean showSeparator) {
            // The call passes through HeaderItem(name, showSeparator), which fixes Rectangle mode,
            // and then the given mode overwrites it.
            super(name, showSeparator);
            this.mode = mode;
        }

        @Override
        public boolean hasSeparator() {
            return false;
        }
    }

    /**
     * True here; PlainHeaderItem returns false.
     */
    public boolean hasSeparator() {
        return true;
    }

    @Override
    protected View initView(View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.layout_item_list_header_ios, null);
            if (!showSeparator) {
                View separator = view.findViewById(ViewIds.ioslv_header_sep);
                if (separator != null) {
                    separator.setVisibility(View.INVISIBLE);
                }
            }
            if (headerPaddingTop < 0) {
                headerPaddingTop = view.getPaddingTop();
                headerPaddingBottom = view.getPaddingBottom();
            }
            if (headerPaddingLeft < 0) {
                headerPaddingLeft = view.getPaddingLeft();
                headerPaddingRight = view.getPaddingRight();
            }
        }

        TextView hintView = view.findViewById(ViewIds.ioslv_header_hint);
        // The header layout must contain both the hint view and the separator view, since neither
        // lookup is null-checked.
        hintView.setTextColor(ResourceUtils.getColor(this.textColor));
        hintView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtils.getDimension(this.textSize));

        view.findViewById(ViewIds.ioslv_header_sep).setVisibility(separatorVisibility);

        // A named header gets back the captured top and bottom padding, which a recycled view may
        // have lost to a nameless header.
        if (itemName == ItemsBuilder.NO_NAME) {
            hintView.setVisibility(View.GONE);
            view.setPadding(view.getPaddingLeft(), 0, view.getPaddingRight(), 0);
        } else {
            view.setPadding(view.getPaddingLeft(), headerPaddingTop, view.getPaddingRight(), headerPaddingBottom);
            hintView.setVisibility(ViewUtils.setTextContent(hintView, getShownName()) ? View.VISIBLE : View.GONE);
        }

        switch (mode) {
            // Example: a captured side padding of 12 becomes 24 on each side.
            case RoundedRectangle:
                //圆角模式下左右内边距加倍
                view.setPadding(headerPaddingLeft * 2, view.getPaddingTop(), headerPaddingRight * 2, view.getPaddingBottom());
                break;
            case Rectangle:
                view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), view.getPaddingBottom());
                break;
            default:
                break;
        }

        return view;
    }
}
