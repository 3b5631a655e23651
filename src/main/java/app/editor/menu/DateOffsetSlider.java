/*
 * Stepper control that edits the date offset of every DateTimeControl held by its owning
 * DateOffsetItem. Value changes reported by the stepper go through the owner's snapAndClamp and
 * are divided by 1000 before being written. Tapping the value opens an InputDialog where whole
 * units are typed and clamped to -9999..9999. The value text shows the stepper value divided by
 * 1000.
 */
package app.editor.menu;

import android.view.View;

import app.res.StringResources;

import com.syrovia.common.IntValue;
import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.DateTimeControl;
import com.syrovia.editor.label.utils.EditorLength;
import com.syrovia.view.CmActivity;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.dialog.InputDialog;
import com.syrovia.view.menu.StepperItem;


class DateOffsetSlider extends StepperItem {
    /**
     * Supplies snapAndClamp and the controls that each change is written to.
     */
    final DateOffsetItem owner;

    /**
     * Its support fragment manager hosts the input dialog.
     */
    final CmActivity activity;

    DateOffsetSlider(DateOffsetItem owner, Object name, int value, int minValue, int maxValue, CmActivity activity) {
        super(name, value, minValue, maxValue);
        this.owner = owner;
        this.activity = activity;
    }

    @Override
    protected Object getValueText() {
        return ResourceUtils.getString(StringResources.DzCommon_dateOffset, new Object[] {
                    Integer.valueOf(this.value / 1000)
                });
    }

    @Override
    protected void onValueChanged(View v, int preValue, int newValue) {
        // For example, going up from 2000 makes snapAndClamp return 3000, so each control gets
        // offset 3.
        newValue = this.owner.snapAndClamp(preValue, newValue, -9999000, 9999000, 1000);
        for (BaseControl baseControl : this.owner.getControls()) {
            if (baseControl instanceof DateTimeControl)
                ((DateTimeControl)baseControl).setDateOffset(newValue / 1000);
        }
    }

    @Override
    public void onValueClick(View v) {
        String title = ResourceUtils.getString(StringResources.wd_unit) + ResourceUtils.getString(StringResources.DzLabelEditor_date) + "\n" + EditorLength.rangeHintWithUnit(-9999, 9999, ResourceUtils.getString(StringResources.DzLabelEditor_date)) + "\n" + ResourceUtils.getString(StringResources.DzLabelEditor_mean_before_after_current_time);
        InputDialog dialog = new InputDialog(ResourceUtils.getString(StringResources.DzLabelEditor_dateOffset_prop_name), title, this.value / 1000 + "", true, (value, extend) -> {
            // If parsing throws, this stays 0 and every DateTimeControl gets offset 0.
            int newValue = 0;
            try {
                int typed = IntValue.parseValue(value).value;
                // Clamped in whole units, not thousandths: 12000 becomes 9999 and -20000 becomes
                // -9999.
                newValue = -9999;
                if (typed >= -9999)
                    newValue = Math.min(typed, 9999);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            for (BaseControl baseControl : owner.getControls()) {
                if (baseControl instanceof DateTimeControl)
                    ((DateTimeControl)baseControl).setDateOffset(newValue);
            }
        });
        dialog.show(this.activity.getSupportFragmentManager(), "InputDialog");
    }
}
