/*
 * Stepper row for a content control's degree offset, kept in thousandths so the stepper's unit
 * moves can be snapped to whole degrees. Stepper changes go through the menu's clampStep and then
 * to every ContentControl. Tapping the value opens a text dialog whose entry is limited to
 * -999..999; the result is stored back into the stepper and applied the same way.
 */
package editor.props;

import android.view.View;

import app.res.StringResources;

import com.syrovia.common.IntValue;
import com.syrovia.common.StringUtils;
import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.ContentControl;
import com.syrovia.editor.label.utils.EditorLength;
import com.syrovia.view.CmActivity;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.dialog.InputDialog;
import com.syrovia.view.menu.StepperItem;

import java.util.List;

/**
 * @{ 文字旋转偏移角度属性步进器菜单项
 *
 */

class DegreeOffsetItem extends StepperItem {
    final DegreeOffsetMenu menu;
    final CmActivity mActivity;

    DegreeOffsetItem(
            DegreeOffsetMenu menu,
            Object hint,
            int currentValue, int minValue, int maxValue, CmActivity activity) {
        super(hint, currentValue, minValue, maxValue);
        this.menu = menu;
        this.mActivity = activity;
    }
    // @}

    // @{ 获取属性值描述

    /**
     * 获取属性值描述。
     *
     * @return 返回当前属性值的描述。
     */
    @Override
    protected Object getValueText() {
        // The stored value is degrees times 1000, and integer division shows 5000 as 5 and -2500
        // as -2.
        return "" + (value / 1000);
    }
    // @}

    // @{ 属性值改变的事件

    /**
     * 属性值改变的事件。
     *
     * @param view     要改变属性值的控件视图。
     * @param oldValue 原先的属性值。
     * @param newValue 新的属性值。
     */
    @Override
    protected void onValueChanged(View view, int oldValue, int newValue) {
        // clampStep turns a unit move into whole degrees within ±999: 5000 moved up to 5001 gives
        // 6000, 5000 moved down gives 4000, and -3000 moved down gives -4000.
        newValue = menu.clampStep(oldValue, newValue, -999000, 999000, 1000);

        List<BaseControl> list = menu.getControls();
        for (BaseControl control : list) {
            if (control instanceof ContentControl) {
                ContentControl contentControl = (ContentControl) control;
                // Controls get whole degrees, so 6000 becomes 6.
                contentControl.setDegreeOffset(newValue / 1000);
            }
        }
    }
    // @}

    // @{ 值文字单击事件

    /**
     * 值文字单击的事件。
     *
     * @param view 要改变属性值的控件视图。
     */
    @Override
    protected void onValueClick(View view) {
        String hint = EditorLength.rangeHintWithUnit(-999, 999, "");
        hint += "\n" + ResourceUtils.getString(StringResources.DzLabelEditor_mean_decreasing_increasing);

        String value = (getCurrentValue() / 1000) + "";

        new InputDialog(ResourceUtils.getString(StringResources.DzLabelEditor_degreeOffset_prop_name), hint, value, true, (value1, state) -> {
            // Stays 1 when the entry is empty or when parsing throws.
            int checkedValue = 1;
            if (!StringUtils.isEmpty(value1)) {
                try {
                    checkedValue = IntValue.parseValue(value1).value;
                    // Out-of-range entries are pinned to the nearest end: 1500 becomes 999 and
                    // -2000 becomes -999.
                    if ((checkedValue < -999) || (checkedValue > 999)) {
                        if (checkedValue > 999) {
                            checkedValue = 999;
                        } else {
                            checkedValue = -999;
                        }
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }

            // Zero is never stored: since 1 < 0 is false, an entry of 0 becomes -1.
            if (checkedValue == 0) {
                if (1 < checkedValue) {
                    checkedValue = 1;
                } else {
                    checkedValue = -1;
                }
            }
            // Keeps the stepper in thousandths so its next step starts from the typed degree.
            setValue(checkedValue * 1000);

            for (BaseControl control1 : menu.getControls()) {
                if (control1 instanceof ContentControl) {
                    ((ContentControl) control1).setDegreeOffset(checkedValue);
                }
            }
        }).show(mActivity.getSupportFragmentManager(), "InputDialog");

    }
    // @}
}
