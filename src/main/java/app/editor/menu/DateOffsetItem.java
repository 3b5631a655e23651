/*
 * Menu row for a label's date offset, driven by a DateOffsetSlider whose value is kept in
 * thousandths, so one offset unit equals 1000 stepper points. The slider calls snapAndClamp on
 * each value change. refresh reads the offset back from a DateTimeControl and multiplies it by
 * 1000 for the stepper.
 */
package app.editor.menu;

import editor.base.PropertyContext;
import app.res.StringResources;

import com.syrovia.editor.label.control.DateTimeControl;
import com.syrovia.view.CmActivity;
import com.syrovia.view.menu.StepperItem;

public class DateOffsetItem extends editor.base.ControlMenuItem {

    public DateOffsetItem(CmActivity activity, PropertyContext context) {
        super(context);
        // The range of ±9999000 is ±9999 offset units at 1000 points each, and the stepper starts
        // at 0.
        menuItem = new DateOffsetSlider(this, StringResources.DzLabelEditor_dateOffset_prop_name, 0, -9999000, 9999000, activity);
    }

    // Moves one step in the direction of the change, aligns to the step size and clamps to the range;
    // an unchanged value yields 0
    final int snapAndClamp(int beforeValue, int newValue, int minValue, int maxValue, int increaseValue) {
        int stepped;
        if (beforeValue < newValue) {
            stepped = beforeValue + increaseValue;
        } else if (beforeValue > newValue) {
            // For a positive value already on a step, subtracting 1 lets the truncating division
            // below land exactly one step lower: 3000 becomes 2999, then 2000. From 0 or below, a
            // whole step is subtracted because truncation rounds toward zero: -2000 becomes -3000.
            stepped = beforeValue > 0 ? beforeValue - 1 : beforeValue - increaseValue;
        } else {
            stepped = 0;
        }
        int newValueAlign = (stepped / increaseValue) * increaseValue;
        if (newValueAlign < minValue) {
            newValueAlign = minValue;
        }
        return newValueAlign > maxValue ? maxValue : newValueAlign;
    }

    @Override
    public void refresh(int flag) {
        ((StepperItem) menuItem).setValue(findControl(DateTimeControl.class).getDateOffset() * 1000);
    }
}
