package com.syrovia.weidabase.prop.qrcode;

import android.text.TextUtils;
import android.view.View;

import com.syrovia.common.DzInteger;
import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.QRCodeControl;
import com.syrovia.view.CmActivity;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.dialog.InputDialog;
import com.syrovia.view.menu.ItemCommonView;
import com.syrovia.weidabase.R;
import com.syrovia.weidabase.prop.PropertyGroup;
import com.syrovia.weidabase.prop.PropertyItem;

/**
 * 水印种子输入
 */
public class PWaterMarkSeed extends PropertyItem {
    /**
     * Static so that the static onClick can show the dialog, and each new instance overwrites it
     * with its own activity.
     */
    private static CmActivity mActivity;
    public PWaterMarkSeed(CmActivity activity, PropertyGroup owner) {
        super(owner);
        mActivity = activity;
        mItemBase = new ItemCommonView(null, "水印种子(VIP)", 0, true) {
            @Override
            public int getNameColor() {
                return ResourceUtils.getColor(R.color.DZ_ORANGE_COLOR);
            }

            @Override
            protected Object getShownValue() {
                // Returns null when the owner is not a QR code control, so no value is displayed.
                if (getOwner() instanceof QRCodeControl) {
                    return "" + ((QRCodeControl) getOwner()).getWaterMarkSeed();
                }
                return null;
            }

            @Override
            public void onClick(View view) {
                PWaterMarkSeed.onClick(PWaterMarkSeed.this, view);
            }
        };
    }

    public static void onClick(PropertyItem item, View view){
        // The current seed becomes the dialog's prefilled text.
        int textSize = item.getOwner(QRCodeControl.class).getWaterMarkSeed();
        InputDialog inputDialog = new InputDialog("水印种子（1级作弊）", null, "" + textSize, true, (InputDialog.OnDialogStringListener) (value) -> {
            // Empty text, text that fails to parse, or a null parse result all store 0 as the
            // seed.
            int value2 = 0;
            if (!TextUtils.isEmpty(value)) {
                try {// 解析输入框中的值
                    DzInteger valueObj = DzInteger.parse(value);
                    if (valueObj != null) {
                        value2 = valueObj.value;
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
            for (BaseControl control : item.getControls()) {
                if (control instanceof QRCodeControl) {
                    ((QRCodeControl) control).setWaterMarkSeed(value2);
                }
            }
        });
        inputDialog.show(mActivity.getSupportFragmentManager(), "InputDialog");
    }

    @Override
    public void onPropertyChanged(int type) {
        // Writes the seed as text and refreshes the row, so it follows changes made elsewhere.
        int index = getOwner(QRCodeControl.class).getWaterMarkSeed();
        ((ItemCommonView) mItemBase).setValue("" + index);
        ((ItemCommonView) mItemBase).refreshView();
    }
}
