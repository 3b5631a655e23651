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
 * 二维码水印模式
 */
public class PWaterMarkMode extends PropertyItem {
    public PWaterMarkMode(PropertyGroup owner) {
        super(owner);

        String value0 = ResourceUtils.getString(R.string.DzLabelEditor_str_close) + ";0;1;2;3";
        mItemBase = new ItemSeparateSValue("水印模式(VIP)", 0, value0) {
            @Override
            public int getNameColor() {
                return ResourceUtils.getColor(R.color.DZ_ORANGE_COLOR);
            }

            @Override
            protected void onChanged(View v, int oldIndex, int newIndex, IOSStyleView.OnChangeType changeType) {
                if (oldIndex == newIndex) {
                    return;
                }
                // The shift down by one makes segment 0 (off) store -1 and segment 3 store 2.
                for (BaseControl control : getControls()) {
                    if (control instanceof QRCodeControl) {
                        ((QRCodeControl) control).setWaterMarkMode(newIndex - 1);
                    }
                }
            }
        };
    }

    @Override
    public void onPropertyChanged(int type) {
        // Reverses the shift: a stored mode of -1 selects segment 0, and a mode of 3 selects
        // segment 4.
        int index = getOwner(QRCodeControl.class).getWaterMarkMode() + 1;
        ((ItemSeparateSValue) mItemBase).setSelectedIndex(index);
    }
}
