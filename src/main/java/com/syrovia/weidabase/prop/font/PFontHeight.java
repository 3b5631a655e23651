/*
 * Font-size row that steps through the point sizes in FontPoundList, or opens a column picker on
 * tap. The stepper uses 1000 units per table entry, so ItemFontPoundValue keeps the current table
 * index in mActualIndex and the last point value in mLength. getMatchedIndex may return a negative
 * index, which every path handles separately. Each change is converted from points to millimetres
 * by FontPoundList.Pound2MM and set as the font height on each selected FontControl, and
 * onPropertyChanged pushes the owner's point height back into the row.
 */
package com.syrovia.weidabase.prop.font;

import android.view.View;

import com.syrovia.common.DzApplication;
import com.syrovia.common.FloatConfigValue;
import com.syrovia.common.DzInteger;
import com.syrovia.common.DzString;
import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.FontControl;
import com.syrovia.editor.label.manager.GlobalManager;
import com.syrovia.editor.label.manager.global.ISelectorManager;
import app.storage.Controller;
import app.storage.GlobalManager2;
import com.syrovia.editor.label.utils.EditorLength;
import com.syrovia.editor.label.utils.FontPoundList;
import com.syrovia.view.menu.ItemIosStepperValue;
import com.syrovia.view.menu.ItemNameValue;
import com.syrovia.weidabase.R;
import com.syrovia.weidabase.prop.PropertyGroup;
import com.syrovia.weidabase.prop.PropertyItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 磅值高度
 *
 */
public class PFontHeight extends PropertyItem {

    public PFontHeight(PropertyGroup owner) {
        super(owner);
        mItemBase = new ItemFontPoundValue();
    }

    @Override
    public void onPropertyChanged(int reason) {
        ((ItemFontPoundValue) mItemBase).setValue(getOwner(FontControl.class).getFontHeightPoints());
    }


    /**
     * Table of selectable point sizes, used for the stepper bounds, the labels and lookups by
     * index.
     */
    private FontPoundList.FontPoundDesc[] fontPoundDescs = FontPoundList.getFontPoundDescs();

    /**
     * 获取实际的数值
     *
     * @param value    当前滚动到的数值
     * @param oldValue 之前的数值
     * @param vMin     最小值
     * @param vMax     最大值
     * @param unit     步进
     * @return 返回实际的数值
     */
    private int getRealValue(int value, int oldValue, int vMin, int vMax, int unit) {
        // Snaps a stepper position to a whole step and clamps it. A drop adds one unit, a rise
        // subtracts one (or a full unit when the value is not positive), and equal positions give
        // 0; the division then truncates to a multiple of unit. E.g. 3500 against 3000 with unit
        // 1000 becomes 3499 and then 3000.
        if (value < oldValue) {
            value += unit;
        } else if (value > oldValue) {
            if (value > 0)
                --value;
            else
                value -= unit;
        } else {
            value = 0;
        }

        value = value / unit * unit;

        if (value < vMin)
            value = vMin;

        if (value > vMax)
            value = vMax;
        return value;
    }

    /**
     * 可输入数值类型属性
     *
     */
    class ItemFontPoundValue extends ItemIosStepperValue {
        protected final EditorLength mLength = new EditorLength();

        /**
         * Table index of the current size, or a negative code from getMatchedIndex.
         */
        protected int mActualIndex = 0;

        public ItemFontPoundValue() {
            // Stepper range is 0..(entries-1)*1000, one 1000-unit step per table entry.
            super(null, R.string.DzLabelEditor_fontSize_prop_name, Math.round(0), Math.round(0), Math.round((fontPoundDescs.length - 1) * 1000), false);
        }

        public void setValue(float value) {
            // Values equal to two decimals leave the row untouched.
            if (!FloatConfigValue.isEqual(mLength.value, value, 2)) {
                mLength.value = value;
                mActualIndex = FontPoundList.getMatchedIndex(value);

                if (mActualIndex >= 0) {
                    // Negative indexes become a stepper position of (-index-1)*1000, e.g. -4 gives
                    // 3000, except -1, which gives 1000.
                    super.setValue(mActualIndex * 1000);
                } else if (mActualIndex == -1) {
                    super.setValue(1000);
                } else {
                    super.setValue((-mActualIndex - 1) * 1000);
                }

                refreshView();
            }
        }

        @Override
        protected Object getShownValue() {
            // A matched index shows the table label, with a pt suffix unless the app language code
            // is zh or tc; otherwise the raw value is shown with one decimal.
            if (mActualIndex >= 0) {
                String value = fontPoundDescs[mActualIndex].toString();
                if (!(DzString.equals(DzApplication.getActualLanguage().code, "zh") || DzString.equals(DzApplication.getActualLanguage().code, "tc"))) {
                    value += " " + "pt";
                }
                return value;
            }
            return FloatConfigValue.doubleToString(mLength.value, 1);
        }

        @Override
        protected void onChanged(View view, int vOld, int vNew) {
            final int v = getRealValue(vOld, vNew, 0, (fontPoundDescs.length - 1) * 1000, 1000) / 1000;

            // From a negative index, moving up takes -index-1 and moving down takes -index-2,
            // floored at 0, e.g. -4 gives 3 up or 2 down; a matched index takes the snapped
            // stepper step.
            if (mActualIndex < 0) {
                if (vOld < vNew)
                    mActualIndex = -mActualIndex - 1;
                else
                    mActualIndex = -mActualIndex - 2;

                if (mActualIndex < 0)
                    mActualIndex = 0;
            } else {
                mActualIndex = v;
            }

            float f = fontPoundDescs[mActualIndex].mPound;
            // setValue recomputes mActualIndex and the shown value from the chosen point size
            // before that size is converted to millimetres.
            setValue(f);
            f = FontPoundList.Pound2MM(f);

            for (final BaseControl ctrl : getControls()) {
                if (ctrl instanceof FontControl) {
                    final FontControl fc = (FontControl) ctrl;
                    fc.setFontHeight(f);
                }
            }
        }

        @Override
        public void onClick(View view) {
            final Controller selectorManager = getOwner().getEditorSettings();
            final BaseControl ctrl = getOwner();
            // Without editor settings or an owning control there is no picker to open.
            if (selectorManager == null || ctrl == null)
                return;
            float value = mLength.value;

            final List values = new ArrayList<>();
            for (FontPoundList.FontPoundDesc figure : FontPoundList.sFontPoundDescs) {
                values.add(new ItemNameValue.GONE(figure.getDesc(), figure.getShownLength()));
            }

            // Preselects the entry that matches the current size; the chosen value arrives as an
            // index into sFontPoundDescs, and non-numeric or negative selections are ignored.
            selectorManager.selectColumn(ctrl, R.string.DzLabelEditor_fontSize_prop_name, values, FontPoundList.getMatchedIndex(value), new GlobalManager2.SelectListener() {
                @Override
                public void onSelected(Object key, Object value) {
                    DzInteger v = DzInteger.parse(value);
                    if (v != null && v.value >= 0) {
                        float fontSize = FontPoundList.sFontPoundDescs[v.value].mPound;
                        setValue(fontSize);
                        fontSize = FontPoundList.Pound2MM(fontSize);

                        for (final BaseControl ctrl : getControls()) {
                            if (ctrl instanceof FontControl) {
                                final FontControl fc = (FontControl) ctrl;
                                fc.setFontHeight(fontSize);
                            }
                        }
                    }
                }

                @Override
                public void onCancel(Object key) {
                }
            });
        }

    }

}
