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
 * 二维码类型
 */
public class PCodeType extends PropertyItem {
    public PCodeType(PropertyGroup owner) {
        super(owner);

        mItemBase = new ItemSeparateSValue(R.string.DzLabelEditor_barcodeType_prop_name, 0, "QRCode;PDF417;DataMatrix") {
            @Override
            protected void onChanged(View v, int oldIndex, int newIndex, IOSStyleView.OnChangeType changeType) {
                // An unchanged selection has nothing to apply.
                if (oldIndex == newIndex) {
                    return;
                }
                QRCodeControl.CodeType ct = newIndex == 1 ? QRCodeControl.CodeType.PDF417 :
                        newIndex == 2 ? QRCodeControl.CodeType.DataMatrix : QRCodeControl.CodeType.QRCode;
                for (BaseControl control : getControls()) {
                    if (control instanceof QRCodeControl) {
                        ((QRCodeControl) control).setCodeType(ct.value());
                    }
                }
            }
        };
    }

    @Override
    public void onPropertyChanged(int type) {
        ((ItemSeparateSValue) mItemBase).setSelectedIndex(getOwner(QRCodeControl.class).getCodeType().value());
    }

}
