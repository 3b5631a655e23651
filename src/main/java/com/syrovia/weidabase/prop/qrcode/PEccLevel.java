package com.syrovia.weidabase.prop.qrcode;

import android.view.View;

import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.QRCodeControl;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.ios.IOSStyleView;
import com.syrovia.view.menu.ItemSeparateSValue;
import com.syrovia.weidabase.R;
import com.syrovia.weidabase.prop.PropertyGroup;
import com.syrovia.weidabase.prop.PropertyItem;

/**
 * 容错率
 */
public class PEccLevel extends PropertyItem {
    public PEccLevel(PropertyGroup owner) {
        super(owner);
        String levelNames = ResourceUtils.getString(R.string.DzLabelEditor_eccLevel_values_low) + ";"
                + ResourceUtils.getString(R.string.DzLabelEditor_eccLevel_values_common) + ";"
                + ResourceUtils.getString(R.string.DzLabelEditor_eccLevel_values_high) + ";"
                + ResourceUtils.getString(R.string.DzLabelEditor_eccLevel_values_higher);
        mItemBase = new ItemSeparateSValue(R.string.DzLabelEditor_eccLevel_prop_name, 0, levelNames) {
            @Override
            protected void onChanged(View v, int oldIndex, int newIndex, IOSStyleView.OnChangeType changeType) {
                if (oldIndex == newIndex) {
                    return;
                }
                // Every selected QRCodeControl gets the same level, and any other control type in
                // the selection is skipped.
                for (BaseControl control : getControls()) {
                    if (control instanceof QRCodeControl) {
                        ((QRCodeControl) control).setEccLevel(QRCodeControl.EccLevel.values()[newIndex]);
                    }
                }
            }
        };
    }

    @Override
    public void onPropertyChanged(int type) {
        ((ItemSeparateSValue) mItemBase).setSelectedIndex(getOwner(QRCodeControl.class).getEccLevel().ordinal());
    }
}
