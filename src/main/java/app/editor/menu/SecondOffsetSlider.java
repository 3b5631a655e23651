/*
 * Stepper control that edits the second offset of every DateTimeControl held by its owning
 * SecondOffsetItem. Value changes reported by the stepper go through the owner's snapAndClamp and
 * are divided by 1000 before being written. Tapping the value opens an InputDialog where whole
 * seconds are typed and clamped to -59..59. The value text shows the stepper value divided by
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


class SecondOffsetSlider extends StepperItem {
    /**
     * Supplies snapAndClamp and the controls that each change is written to.
     */
    final SecondOffsetItem owner;

    /**
     * Its support fragment manager hosts the input dialog.
     */
    final CmActivity activity;

    SecondOffsetSlider(SecondOffsetItem owner, Object name, int value, int minValue, int maxValue, CmActivity activity) {
        super(name, value, minValue, maxValue);
        this.owner = owner;
        this.activity = activity;
    }

    @Override
    protected Object getValueText() {
        return ResourceUtils.getString(StringResources.DzCommon_secondOffset, new Object[] {
                    Integer.valueOf(this.value / 1000)
                });
    }

    @Override
    protected void onValueChanged(View v, int preValue, int newValue) {
        // For example, going up from 4000 makes snapAndClamp return 5000, so each control gets
        // second offset 5.
        newValue = this.owner.snapAndClamp(preValue, newValue, -59000, 59000, 1000);
        for (BaseControl baseControl : this.owner.getControls()) {
            if (baseControl instanceof DateTimeControl)
                ((DateTimeControl)baseControl).setSecondOffset(newValue / 1000);
        }
    }

    @Override
    public void onValueClick(View v) {
        String title = ResourceUtils.getString(StringResources.wd_unit) + ResourceUtils.getString(StringResources.DzLabelEditor_second) + "\n" + EditorLength.rangeHintWithUnit(-59, 59, ResourceUtils.getString(StringResources.DzLabelEditor_second)) + "\n" + ResourceUtils.getString(StringResources.DzLabelEditor_mean_before_after_current_time);
        InputDialog dialog = new InputDialog(ResourceUtils.getString(StringResources.DzLabelEditor_secondOffset_prop_name), title, this.value / 1000 + "", true, (value, extend) -> {
            // If parsing throws, this stays 0 and every DateTimeControl gets second offset 0.
            int newValue = 0;
            try {
                int typed = IntValue.parseValue(value).value;
                // Clamped in whole seconds, not thousandths: 100 becomes 59 and -61 becomes -59.
                newValue = -59;
                if (typed >= -59)
                    newValue = Math.min(typed, 59);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            for (BaseControl baseControl : owner.getControls()) {
                if (baseControl instanceof DateTimeControl)
                    ((DateTimeControl)baseControl).setSecondOffset(newValue);
            }
        });
        dialog.show(this.activity.getSupportFragmentManager(), "InputDialog");
    }
}
