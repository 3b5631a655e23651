package com.syrovia.weidabase.prop.qrcode;

import android.view.View;

import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.QRCodeControl;
import com.syrovia.view.ios.IOSStyleView;
import com.syrovia.view.menu.ItemSeparateSValue;
import com.syrovia.weidabase.R;
import com.syrovia.weidabase.prop.PropertyGroup;
import com.syrovia.weidabase.prop.PropertyItem;

/**
 * 静默区大小
 */
public class PZoneSize extends PropertyItem {
    public PZoneSize(PropertyGroup owner) {
        super(owner);

        // Segment labels come from one resource string, and their order must match the ZoneSize
        // ordinals.
        mItemBase = new ItemSeparateSValue(R.string.DzLabelEditor_zoneSize_prop_name, 0, R.string.DzLabelEditor_zoneSize_values) {
            @Override
            protected void onChanged(View v, int oldIndex, int newIndex, IOSStyleView.OnChangeType changeType) {
                if (oldIndex == newIndex) {
                    return;
                }
                for (BaseControl control : getControls()) {
                    if (control instanceof QRCodeControl) {
                        ((QRCodeControl) control).setZoneSize(QRCodeControl.ZoneSize.values()[newIndex]);
                    }
                }
            }
        };
    }

    @Override
    public void onPropertyChanged(int type) {
        ((ItemSeparateSValue) mItemBase).setSelectedIndex(getOwner(QRCodeControl.class).getZoneSize().ordinal());
    }
}
