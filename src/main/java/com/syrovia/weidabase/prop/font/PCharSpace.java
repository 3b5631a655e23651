/*
 * Character-spacing row for font controls, built on PropertyDimension with 0.5f and bounds 0 and
 * 10. Step changes arrive through setValue as an amount added to each control's spacing.
 * inputValue opens a dialog whose entry replaces the spacing outright, and getValue reads the
 * owning control.
 */
package com.syrovia.weidabase.prop.font;

import android.text.TextUtils;
import android.view.View;

import com.syrovia.common.FloatConfigValue;
import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.FontControl;
import com.syrovia.editor.label.utils.EditorLength;
import com.syrovia.view.CmActivity;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.dialog.InputDialog;
import com.syrovia.weidabase.R;
import com.syrovia.weidabase.prop.PropertyDimension;
import com.syrovia.weidabase.prop.PropertyGroup;

/**
 * 字体间距属性
 *
 */
public class PCharSpace extends PropertyDimension {
    private final CmActivity mActivity;

    public PCharSpace(CmActivity activity, PropertyGroup owner) {
        super(owner, R.string.DzLabelEditor_charSpace_prop_name, 0.5f, 0, 10);
        mActivity = activity;
    }

    @Override
    public float getValue() {
        return getOwner(FontControl.class).getCharSpace();
    }

    @Override
    public void setValue(float value) {
        // Adds value to each FontControl's own current spacing, so controls with different
        // spacings keep their difference.
        for (final BaseControl ctrl : getControls()) {
            if (ctrl instanceof FontControl) {
                final FontControl fc = (FontControl) ctrl;
                fc.setCharSpace(fc.getCharSpace() + value);
            }
        }
    }

    @Override
    public void inputValue(View view, String value) {
        final InputDialog inputDialog = new InputDialog(ResourceUtils.getString(R.string.DzLabelEditor_charSpace_prop_name), EditorLength.rangeHint(0, 10), value, true, (InputDialog.OnDialogStringListener) value1 -> {
            // Falls back to 0 when the entry is empty, fails to parse or throws.
            int realValue = 0;
            try {
                if (!TextUtils.isEmpty(value1)) {
                    final FloatConfigValue f = FloatConfigValue.parse(value1);
                    if (f != null) {
                        // The cast truncates to a whole number, which is then clamped to 0..10,
                        // e.g. "3.7" gives 3, "-2" gives 0 and "15" gives 10.
                        realValue = (int) f.value;
                        if (realValue < 0)
                            realValue = 0;
                        else if (realValue > 10)
                            realValue = 10;
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }

            final float v = realValue;
            // Updates the row's shown value before every FontControl gets the same absolute
            // spacing.
            setEditValue(v);

            for (final BaseControl ctrl : getControls()) {
                if (ctrl instanceof FontControl) {
                    final FontControl fc = (FontControl) ctrl;
                    fc.setCharSpace(v);
                }
            }
        });
        inputDialog.show(mActivity.getSupportFragmentManager(), "InputDialog");
    }
}
