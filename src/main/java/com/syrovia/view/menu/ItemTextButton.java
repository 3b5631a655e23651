/*
 * A menu row drawn as a single text button with a rounded, filled background. The text and
 * background colors default to app color resources and can be replaced by constructor arguments,
 * which take resolved color values. Each bind creates a fresh background drawable from the current
 * bgColor.
 */
package com.syrovia.view.menu;

import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrovia.common.DzBackgroundDrawable;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.DzView;
import com.syrovia.view.R;

public class ItemTextButton extends ItemBase {
    /**
     * Resolved when the item is constructed, so both fields hold actual color values, not resource
     * ids.
     */
    private int bgColor = ResourceUtils.getColor(R.color.DZ_WHITE_COLOR);
    private int textColor = ResourceUtils.getColor(R.color.DZ_DARK_COLOR);

    public ItemTextButton(Object shownName) {
        super(null, shownName);
    }

    public ItemTextButton(Object shownName, int textColor) {
        super(null, shownName);
        // Expects a resolved color, since it goes straight to setTextColor.
        this.textColor = textColor;
    }

    public ItemTextButton(Object shownName, int textColor, int bgColor) {
        super(null, shownName);
        this.textColor = textColor;
        this.bgColor = bgColor;
    }

    @Override
    protected View initView(View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.layout_item_text_button, null);
        }

        TextView btn = convertView.findViewById(R.id.listitem_button_1);
        btn.setTextColor(textColor);
        // A new drawable on each bind means recycled buttons do not share background state.
        btn.setBackground(getDrawable());
        DzView.setViewContent(btn, getShownName());
        return convertView;
    }

    /**
     * A rectangle in bgColor with a 24.0 corner argument.
     */
    private GradientDrawable getDrawable() {
        return DzBackgroundDrawable.createRectangleWithCorner(
                bgColor,
                true,
                true,
                24.0F);
    }
}
