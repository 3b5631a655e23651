/*
 * Stepper row for the default image threshold, held in thousandths so each step is one whole unit
 * from 0 to 255. Stepping snaps through the page's clampToStep, and tapping the value opens a
 * dialog for typing a number. Both paths store the threshold and save the defaults when the setter
 * returns true.
 */
package app.settings;

import android.view.View;

import app.resources2.StringIds;

import com.syrovia.common.IntValue;
import com.syrovia.editor.label.manager.LabelViewSettings;
import com.syrovia.editor.label.utils.EditorLength;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.dialog.InputDialog;
import com.syrovia.view.menu.StepperItem;

/**
* 显示阈值
*/
class ThresholdItem extends StepperItem {
    final LabelParamListPage page;

    ThresholdItem(LabelParamListPage page, Object title, int nValue, int nMin, int nMax) {
        super(title, nValue, nMin, nMax);
        this.page = page;
    }

    @Override
    protected Object getValueText() {
        // Integer division shows whole units: 128000 displays as 128.
        return "" + value / 1000;
    }

    @Override
    protected void onValueChanged(View view, final int preValue, int newValue) {
        // From 128000, a raw 127999 gives 127000 and a raw 128001 gives 129000. setValue runs
        // before the setter, so the row shows the snapped value whatever the setter returns.
        newValue = page.clampToStep(preValue, newValue, 0, 255000, 1000);
        setValue(newValue);
        if (LabelViewSettings.defaultInstance.setThreshold(newValue / 1000)) {
            page.refreshLabel();
        }
    }

    @Override
    public void onValueClick(View v) {
        new InputDialog(ResourceUtils.getString(StringIds.DzLabelEditor_threshold_prop_name),
                EditorLength.rangeHintWithUnit(0, 255, ""), "" + getCurrentValue() / 1000, true,
                (result, context) -> {
                    int nRawValue = 0;
                    try {
                        int nValue = IntValue.parseValue(result).value;
                        if (nValue < 0) {
                            nValue = 0;
                        } else {
                            nValue = Math.min(nValue, 255);
                        }
                        if (LabelViewSettings.defaultInstance.setThreshold(nValue)) {
                            page.refreshLabel();
                        }
                        nRawValue = nValue;
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    // If parsing throws, nRawValue stays 0, so the stepper is set to 0 while the
                    // stored threshold is left as it was.
                    setValue(nRawValue * 1000);
                }).show(page.listActivity.getSupportFragmentManager(), "InputDialog");
    }

}
