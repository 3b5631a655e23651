/*
 * Line-spacing row that shows and edits only a numeric spacing in millimetres. It reads the
 * owner's line-space value and shows 0 when that value is not a FloatConfigValue. A tap opens an
 * input dialog, and the entered number is stored in the row and written to every selected
 * FontControl.
 */
package com.syrovia.weidabase.prop.font;

import android.text.TextUtils;
import android.view.View;

import com.syrovia.common.FloatConfigValue;
import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.FontControl;
import com.syrovia.view.CmActivity;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.dialog.InputDialog;
import com.syrovia.view.menu.ItemCommonView;
import com.syrovia.weidabase.R;
import com.syrovia.weidabase.prop.PropertyGroup;
import com.syrovia.weidabase.prop.PropertyItem;

/**
 * 行间距属性
 *
 */
public class PLineSpaceF extends PropertyItem {

    public PLineSpaceF(CmActivity activity, PropertyGroup owner) {
        super(owner);
        // The owning FontControl must exist at construction, because it seeds the shown value.
        Object lineSpace = getOwner(FontControl.class).getLineSpaceValue();
        float fontSize = lineSpace instanceof FloatConfigValue ? ((FloatConfigValue) lineSpace).value : 0;
        mItemBase = new ItemCommonView(null, R.string.DzLabelEditor_lineSpace_prop_name, fontSize, true) {
            @Override
            public void onClick(View view) {
                // The dialog is prefilled with the stored number's plain string form.
                String value = itemValue + "";
                new InputDialog(ResourceUtils.getString(R.string.DzLabelEditor_lineSpace_prop_name), ResourceUtils.getString(R.string.DzLabelEditor_general_hint_mm), value, true, (InputDialog.OnDialogStringListener) value1 -> {
                    // Empty, unparsable or failing entries become 0.
                    float f = 0;
                    if (!TextUtils.isEmpty(value1)) {
                        try {
                            final FloatConfigValue d = FloatConfigValue.parse(value1);
                            f = d.value;
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                    setValue(f);
                    // Reads back the value just stored by setValue and applies it to each
                    // FontControl.
                    f = (float) itemValue;

                    for (final BaseControl ctrl : getControls()) {
                        if (ctrl instanceof FontControl) {
                            final FontControl fc = (FontControl) ctrl;
                            fc.setLineSpaceValue(f);
                        }
                    }
                }).show(activity.getSupportFragmentManager(), "InputDialog");
            }

            @Override
            protected Object getShownValue() {
                // Shown with two decimals and the localized millimetre unit.
                return FloatConfigValue.doubleToString((float) itemValue, 2) + " " + ResourceUtils.getString(R.string.DzLabelEditor_str_mm);
            }
        };
    }

    @Override
    public void onPropertyChanged(int reason) {
        // Preset spacings, which are not FloatConfigValue, show as 0.
        Object lineSpace = getOwner(FontControl.class).getLineSpaceValue();
        ((ItemCommonView) mItemBase).setValue(lineSpace instanceof FloatConfigValue ? ((FloatConfigValue) lineSpace).value : 0);
    }
}
