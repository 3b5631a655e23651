package editor.props;

import app.res.StringResources;

import com.syrovia.editor.label.control.ContentControl;
import com.syrovia.view.CmActivity;
import com.syrovia.view.menu.StepperItem;

import editor.base.ControlMenuItem;
import editor.base.PropertyContext;

/**
 * @{ 文字旋转偏移角度属性
 *
 */

public class DegreeOffsetMenu extends ControlMenuItem {
    public DegreeOffsetMenu(CmActivity activity, PropertyContext context) {
        super(context);
        // The stepper keeps degrees times 1000, so the range -999000..999000 stands for -999..999
        // degrees and the start value 1000 stands for 1 degree.
        menuItem = new DegreeOffsetItem(this, StringResources.DzLabelEditor_degreeOffset_prop_name, 1000, -999000, 999000, activity);
    }
    // @}

    // @{ 更新属性值

    /**
     * 更新属性值。
     */
    @Override
    public void refresh(int flag) {
        int degreeOffset = findControl(ContentControl.class).getDegreeOffset();
        // Limits the stored offset to ±999 and shows 0 as 1, then scales it by 1000 for the
        // stepper.
        if (degreeOffset > 999 || degreeOffset < -999) {
            degreeOffset = (degreeOffset > 999) ? 999 : -999;
        } else {
            if (degreeOffset == 0)
                degreeOffset = 1;
        }
        ((StepperItem)menuItem).setValue(degreeOffset * 1000);
    }
    // @}

    final int clampStep(int oldVal, int newVal, int min, int max, int step) {
        // Turns the stepper's move of 1 into a whole step: an increase adds a step to the old
        // value, a decrease takes 1 off it when positive, or a step when not; no change gives 0.
        newVal = (oldVal < newVal ? (oldVal + step) : (oldVal > newVal ? (oldVal > 0 ? (oldVal - 1) : (oldVal - step)) : 0));

        //对齐至最小步进
        int out = (newVal / step) * step;
        if (out < min)
            out = min;
        if (out > max)
            out = max;
        return out;
    }
}
