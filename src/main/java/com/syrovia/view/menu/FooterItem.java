/*
 * A non-clickable footer row under a group of list items that shows a hint text and an optional
 * separator. The first footer view ever inflated copies the layout's four paddings into static
 * fields shared by all footers. Each bind then zeroes or restores the vertical padding depending
 * on whether the item has a name, and sets the horizontal padding from the mode. Those stored
 * values let a recycled view return to the layout's padding after an earlier bind changed it.
 */
package com.syrovia.view.menu;

import android.util.TypedValue;
import android.view.Gravity;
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

public class FooterItem extends NonInteractiveItem {

    private ItemMode mode = ItemMode.Rectangle;

    /**
     * When non-null, shown in place of the item's shown name.
     */
    private Object hint;

    private boolean showSeparator;

    private int textColor;

    private int textSize;

    /**
     * Paddings captured once from the first inflated footer; -1 means not yet captured.
     */
    protected static int footerPaddingTop = -1;

    protected static int footerPaddingBottom = -1;

    protected static int footerPaddingLeft = -1;

    protected static int footerPaddingRight = -1;

    private int gravity = Gravity.TOP | Gravity.START;

    public FooterItem(Object name) {
        this(name, true);
    }

    public FooterItem(Object name, boolean showSeparator) {
        this(ItemMode.Rectangle, name, showSeparator);
    }

    public FooterItem(ItemMode mode, Object name, boolean showSeparator) {
        this(mode, name, showSeparator, ColorResources.iOS_hintTextColor, DimenResourceIds.textsize_smaller);
    }

    public FooterItem(ItemMode mode, Object name, boolean showSeparator, int textColor, int textSize) {
        super(null, name);
        this.mode = mode;
        this.showSeparator = showSeparator;
        this.textColor = textColor;
        this.textSize = textSize;
    }

    @Override
    protected View initView(View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.layout_item_list_footer_ios, null);
            if (!showSeparator) {
                View separator = view.findViewById(ViewIds.ioslv_footer_sep);
                if (separator != null) {
                    separator.setVisibility(View.INVISIBLE);
                }
            }
            // Checks the bottom value but also sets the others, since all are only ever written
            // together.
            if (footerPaddingBottom < 0) {
                footerPaddingTop = view.getPaddingTop();
                footerPaddingBottom = view.getPaddingBottom();
                footerPaddingLeft = view.getPaddingLeft();
                footerPaddingRight = view.getPaddingRight();
            }
        }

        TextView hintView = view.findViewById(ViewIds.ioslv_footer_hint);
        if (hintView != null) {
            hintView.setTextColor(ResourceUtils.getColor(this.textColor));
            // textSize is a dimension resource id whose value is applied in raw pixels, so no
            // second sp scaling happens.
            hintView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtils.getDimension(this.textSize));
            hintView.setGravity(gravity);

            // Reference comparison with the NO_NAME marker. A nameless footer hides its hint and
            // drops its vertical padding so that it takes almost no height.
            if (itemName == ItemsBuilder.NO_NAME) {
                hintView.setVisibility(View.GONE);
                view.setPadding(view.getPaddingLeft(), 0, view.getPaddingRight(), 0);
            } else {
                view.setPadding(view.getPaddingLeft(), footerPaddingTop, view.getPaddingRight(), footerPaddingBottom);
                Object h = this.hint != null ? this.hint : getShownName();
                // The hint stays visible only when setTextContent reports that it set some
                // content; otherwise it collapses.
                hintView.setVisibility(ViewUtils.setTextContent(hintView, h) ? View.VISIBLE : View.GONE);
            }
        }
        switch (mode) {
            // Example: a captured side padding of 16 becomes 32 on the left and 32 on the right.
            case RoundedRectangle:
                //圆角模式下左右内边距加倍
                view.setPadding(footerPaddingLeft * 2, view.getPaddingTop(), footerPaddingRight * 2, view.getPaddingBottom());
                break;
            case Rectangle:
                // Restores the layout's left and right padding.
                view.setPadding(footerPaddingLeft, view.getPaddingTop(), footerPaddingRight, view.getPaddingBottom());
                break;
            default:
                break;
        }
        return view;
    }
}
