/*
 * Stepper control that edits the hour offset of every DateTimeControl held by its owning
 * HourOffsetItem. Value changes reported by the stepper go through the owner's snapAndClamp and
 * are divided by 1000 before being written. Tapping the value opens an InputDialog where whole
 * hours are typed and clamped to -23..23. The value text shows the stepper value divided by 1000.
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


class HourOffsetSlider extends StepperItem {
    /**
     * Supplies snapAndClamp and the controls that each change is written to.
     */
    final HourOffsetItem owner;

    /**
     * Its support fragment manager hosts the input dialog.
     */
    final CmActivity activity;

    HourOffsetSlider(HourOffsetItem owner, Object name, int value, int minValue, int maxValue, CmActivity activity) {
        super(name, value, minValue, maxValue);
        this.owner = owner;
        this.activity = activity;
    }

    @Override
    protected Object getValueText() {
        return ResourceUtils.getString(StringResources.DzCommon_hourOffset, new Object[] {
                    Integer.valueOf(this.value / 1000)
                });
    }

    @Override
    protected void onValueChanged(View v, int preValue, int newValue) {
        // For example, going up from 23000 gives 24000, which is clamped back to 23000, so each
        // control keeps offset 23.
        newValue = this.owner.snapAndClamp(preValue, newValue, -23000, 23000, 1000);
        for (BaseControl baseControl : this.owner.getControls()) {
            if (baseControl instanceof DateTimeControl)
                ((DateTimeControl)baseControl).setHourOffset(newValue / 1000);
        }
    }

    @Override
    public void onValueClick(View v) {
        String title = ResourceUtils.getString(StringResources.wd_unit) + ResourceUtils.getString(StringResources.DzLabelEditor_hour) + "\n" + EditorLength.rangeHintWithUnit(-23, 23, ResourceUtils.getString(StringResources.DzLabelEditor_hour)) + "\n" + ResourceUtils.getString(StringResources.DzLabelEditor_mean_before_after_current_time);
        InputDialog dialog = new InputDialog(ResourceUtils.getString(StringResources.DzLabelEditor_hourOffset_prop_name), title, this.value / 1000 + "", true, (value, extend) -> {
            // If parsing throws, this stays 0 and every DateTimeControl gets hour offset 0.
            int newValue = 0;
            try {
                int typed = IntValue.parseValue(value).value;
                // Clamped in whole hours, not thousandths: 30 becomes 23 and -40 becomes -23.
                newValue = -23;
                if (typed >= -23)
                    newValue = Math.min(typed, 23);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            for (BaseControl baseControl : owner.getControls()) {
                if (baseControl instanceof DateTimeControl)
                    ((DateTimeControl)baseControl).setHourOffset(newValue);
            }
        });
        dialog.show(this.activity.getSupportFragmentManager(), "InputDialog");
    }
}
