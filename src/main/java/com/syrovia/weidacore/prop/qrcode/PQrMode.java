/*
 * Chooses the mode of selected QR code controls from a four-choice segmented row: auto, Numeric,
 * Alpha and Byte. getModeValue translates segment indexes to stored mode numbers, and
 * getModeIndexFromValue translates them back. onPropertyChanged selects the segment that matches
 * the owner QR control's mode.
 */
package com.syrovia.weidacore.prop.qrcode;

import android.view.View;

import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.QRCodeControl;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.ios.IOSStyleView;
import com.syrovia.view.menu.ItemSeparateSValue;
import com.syrovia.weidabase.prop.PropertyGroup;
import com.syrovia.weidabase.prop.PropertyItem;
import com.syrovia.weidacore.R;

/**
 * 二维码模式
 */
public class PQrMode extends PropertyItem {

    public PQrMode(PropertyGroup base) {
        super(base);

        // The options are one semicolon-separated string, so the segment order here must match the
        // index cases in both mapping methods.
        String value = ResourceUtils.getString(R.string.DzLabelEditor_codeShape_auto) + ";Numeric;Alpha;Byte";
        mItemBase = new ItemSeparateSValue(ResourceUtils.getString(R.string.qrcode_mode), 0, value) {
            @Override
            public int getNameColor() {
                return ResourceUtils.getColor(R.color.DZ_ORANGE_COLOR);
            }

            @Override
            protected void onChanged(View view, int lastIndex, int index, IOSStyleView.OnChangeType type) {
                // Reselecting the current segment writes nothing to the controls.
                if (lastIndex == index) return;

                for (BaseControl control : getControls()) {
                    if (control instanceof QRCodeControl) {
                        int newMode = getModeValue(index);

                        ((QRCodeControl) control).setMode(newMode);
                    }
                }
            }
        };
    }

    @Override
    public void onPropertyChanged(int result) {
        int mode = getOwner(QRCodeControl.class).getMode();
        int index = getModeIndexFromValue(mode);
        ((ItemSeparateSValue) mItemBase).setSelectedIndex(index);
    }

    /**
     * Mode 4 maps to segment 3, and there is no mode 3. Any unlisted value, including 0, shows as
     * auto at index 0.
     */
    private int getModeIndexFromValue(int value) {
        switch (value) {
            case 1:
                return 1;
            case 2:
                return 2;
            case 4:
                return 3;
            default:
                return 0;
        }
    }


    /**
     * Inverse of getModeIndexFromValue: segment 3 stores 4, and index 0 or any index outside 1 to
     * 3 stores 0.
     */
    private int getModeValue(int index) {
        switch (index) {
            case 1:
                return 1;
            case 2:
                return 2;
            case 3:
                return 4;
            default:
                return 0;
        }
    }
}
