/*
 * Segmented row that chooses the auto-return mode for the selected font controls, mapping segment
 * positions directly to AutoReturnMode ordinals in both directions.
 */
package com.syrovia.weidabase.prop.font;

import android.view.View;

import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.FontControl;
import com.syrovia.view.ios.IOSStyleView;
import com.syrovia.view.menu.ItemSeparateSValue;
import com.syrovia.weidabase.R;
import com.syrovia.weidabase.prop.PropertyGroup;
import com.syrovia.weidabase.prop.PropertyItem;

/**
 * 自动返回
 *
 */
public class PAutoReturn extends PropertyItem {

    public PAutoReturn(PropertyGroup owner) {
        super(owner);
        mItemBase = new ItemSeparateSValue(R.string.DzLabelEditor_autoReturn_prop_name, 0, R.string.DzLabelEditor_autoReturnMode_values) {
            protected void onChanged(View view, int oldIndex, int newIndex, IOSStyleView.OnChangeType changeType) {
                // Re-selecting the current segment does nothing, so the controls are not
                // rewritten.
                if (oldIndex == newIndex)
                    return;

                // The segment index is used as the enum ordinal, so the segment labels must be in
                // the same order as AutoReturnMode; an index beyond the enum throws.
                final FontControl.AutoReturnMode value = FontControl.AutoReturnMode.values()[newIndex];

                for (final BaseControl ctrl : getControls()) {
                    if (ctrl instanceof FontControl) {
                        ((FontControl) ctrl).setAutoReturnMode(value);
                    }
                }
            }
        };
    }

    @Override
    public void onPropertyChanged(int reason) {
        ((ItemSeparateSValue) mItemBase).setSelectedIndex(getOwner(FontControl.class).getAutoReturnMode().ordinal());
    }

}
