/*
 * Adds a button that stretches the selected controls to cover the label. The covered area is the
 * label's bounds, shrunk to its upper half when the label has a tail and uses mirror mode LT2RB.
 * onPropertyChanged has nothing to refresh because the item shows no value.
 */
package com.syrovia.weidabase.prop.base;

import android.graphics.RectF;
import android.view.View;

import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.view.menu.ItemButtons;
import com.syrovia.weidabase.R;
import com.syrovia.weidabase.prop.PropertyGroup;
import com.syrovia.weidabase.prop.PropertyItem;

public class PExpandToLabel extends PropertyItem {

    public PExpandToLabel(PropertyGroup owner) {
        super(owner);
        mItemBase = new ItemButtons(R.string.DzLabelEditor_expandToLabel_buttons) {
            @Override
            protected void onButtonClicked_1(View button) {
                BaseControl control = PExpandToLabel.this.getOwner();
                // The owner's document is cast to LabelControl, so this button assumes the
                // controls sit directly in a label document.
                LabelControl labelControl = (LabelControl) control.getDocument();
                RectF rect = labelControl.getBounds();
                // With a tail in LT2RB mirror mode, only the upper half is filled. For bounds
                // 0..40 high, bottom drops by 20 and the target becomes 0..20. Other mirror modes
                // keep the full bounds.
                if (labelControl.hasTail()) {
                    switch (labelControl.getMirrorMode()) {
                        case LT2RB:
                            rect.bottom -= rect.height() / 2;
                            break;

                    }
                }
                // An empty or inverted area stops the action before any control is moved or
                // resized.
                if (rect.width() <= 0 || rect.height() <= 0) return;

                for (BaseControl c : PExpandToLabel.this.getControls()) {
                    c.setX(rect.left);
                    c.setY(rect.top);
                    // Width goes through setLogicalWidth while height goes through setSize,
                    // matching how PHeight sets a control's height.
                    c.setLogicalWidth(rect.width());
                    c.setSize(rect.height());
                }
            }
        };
    }

    @Override
    public void onPropertyChanged(int what) {
        /* Nothing to do */
    }
}
