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

import java.util.ArrayList;
import java.util.List;

/**
 * 二维码形状
 */
public class PCodeShape extends PropertyItem {
    public PCodeShape(PropertyGroup owner) {
        super(owner);
        List<String> values = new ArrayList<>();
        values.add(ResourceUtils.getString(R.string.DzLabelEditor_codeShape_auto));
        values.add(ResourceUtils.getString(R.string.DzLabelEditor_codeShape_square));
        values.add(ResourceUtils.getString(R.string.DzLabelEditor_codeShape_rectangle));
        mItemBase = new ItemSeparateSValue(R.string.DzLabelEditor_codeShape_prop_name, 0, values) {
            @Override
            protected void onChanged(View v, int oldIndex, int newIndex, IOSStyleView.OnChangeType changeType) {
                // Reselecting the current segment is ignored, so no control is rewritten.
                if (oldIndex == newIndex) {
                    return;
                }
                for (BaseControl control : getControls()) {
                    if (control instanceof QRCodeControl) {
                        ((QRCodeControl) control).setDmCodeShape(newIndex);
                    }
                }
            }
        };
    }

    /**
     * Casts getOwner() straight to QRCodeControl, so the owner must be a QR code control whenever
     * this runs.
     */
    @Override
    public void onPropertyChanged(int type) {
        ((ItemSeparateSValue) mItemBase).setSelectedIndex(((QRCodeControl) getOwner()).getDmCodeShape().ordinal());
    }

    @Override
    public Object getFooterHint() {
        return ResourceUtils.getString(R.string.DzLabelEditor_shape_tip_content);
    }
}
