/*
 * Switch row that turns automatic height on or off for the selected font controls. A toggle writes
 * the new state to them, and onPropertyChanged reads it back from the owning control to refresh
 * the switch.
 */
package com.syrovia.weidabase.prop.font;

import android.view.View;

import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.FontControl;
import com.syrovia.view.ios.IOSStyleView;
import com.syrovia.view.menu.ItemIosSwitcherValue;
import com.syrovia.weidabase.R;
import com.syrovia.weidabase.prop.PropertyGroup;
import com.syrovia.weidabase.prop.PropertyItem;

/**
 * 自动高度
 *
 */
public class PAutoHeight extends PropertyItem {

    public PAutoHeight(PropertyGroup owner) {
        super(owner);
        mItemBase = new ItemIosSwitcherValue(R.string.DzLabelEditor_autoHeight_prop_name, false) {
            protected void onChanged(View view, boolean value, IOSStyleView.OnChangeType changeType) {
                // Applies to every selected control that is a FontControl; other controls in the
                // selection are skipped.
                for (final BaseControl ctrl : getControls()) {
                    if (ctrl instanceof FontControl) {
                        ((FontControl) ctrl).setAutoHeight(value);
                    }
                }
            }
        };
    }

    @Override
    public void onPropertyChanged(int reason) {
        ((ItemIosSwitcherValue) mItemBase).setValue(getOwner(FontControl.class).isAutoHeight());
    }

    @Override
    public Object getFooterHint() {
        // Resource id for the hint text shown below this row.
        return R.string.wd_autoHeight_footerHint;
    }

}
