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
    private int gravity = Gravity.START | Gravity.TOP;

    private ItemMode itemMode;

    private boolean hasLine;

    protected static int sPaddingTop = -1, sPaddingBottom = -1;

    @Override
    protected View initView(View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_list_footer_ios,
                    null);
            // The separator is hidden only when the view is created, so a recycled view keeps the
            // separator setting of the item that created it.
            if (!hasLine) {
                View v = convertView.findViewById(R.id.ioslv_footer_sep);
                if (v != null) {
                    v.setVisibility(View.INVISIBLE);
                }
            }
            // The first inflated footer records the layout's padding for every footer. The values
            // are captured before any padding is changed below.
            if (sPaddingBottom < 0) {
                sPaddingTop = convertView.getPaddingTop();
                sPaddingBottom = convertView.getPaddingBottom();
            }
        }
        final TextView tvHint = convertView.findViewById(R.id.ioslv_footer_hint);
        tvHint.setTextColor(ResourceUtils.getColor(textColor));
        tvHint.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtils.getDimension(fontSize));
        tvHint.setGravity(gravity);

        // The name is compared by reference, so only the NoPaddingHint object itself hides the
        // text and removes the vertical padding.
        if (itemName == ItemsBuilder.NoPaddingHint) {
            tvHint.setVisibility(View.GONE);
            convertView.setPadding(convertView.getPaddingLeft(), 0, convertView.getPaddingRight(), 0);
        } else {
            convertView.setPadding(convertView.getPaddingLeft(), sPaddingTop, convertView.getPaddingRight(),
                    sPaddingBottom);
            // A footer set with setFooter takes priority over the name. With neither, the text is
            // hidden.
            tvHint.setVisibility(DzView.setViewContent(tvHint, footer == null ? getShownName() : footer) ? View.VISIBLE : View.GONE);
        }
        switch (itemMode) {
            case RoundedRectangle:
                // The side padding doubles on every rebind of the same view, for example 16 then
                // 32 then 64, because nothing restores it first.
                convertView.setPadding(convertView.getPaddingLeft() * 2, convertView.getPaddingTop(), convertView.getPaddingRight() * 2, convertView.getPaddingBottom());
                break;
            case Rectangle:
                convertView.setPadding(convertView.getPaddingLeft(), convertView.getPaddingTop(), convertView.getPaddingRight(), convertView.getPaddingBottom());
                break;
        }
        return convertView;
    }
}
