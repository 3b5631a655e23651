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
        menuItem = new DegreeOffsetItem(this, StringResources.DzLabelEditor_degreeOffset_prop_name, Math.round(1000.0F), Math.round(-999000.0F), Math.round(999000.0F), activity);
    }
    // @}

    // @{ 更新属性值

    /**
     * 更新属性值。
     */
    @Override
    public void refresh(int delayTime) {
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

    final int clampStep(int newVal, int oldVal, int min, int max, int step) {
        // Reverses the stepper's raw move: a decrease adds a step back and an increase takes 1 off
        // when positive, or a step when not; no change gives 0.
        newVal = (newVal < oldVal ? (newVal + step) : (newVal > oldVal ? (newVal > 0 ? (newVal - 1) : (newVal - step)) : 0));

        //对齐至最小步进
        int out = (newVal / step) * step;
        if (out < min)
            out = min;
        if (out > max)
            out = max;
        return out;
    }
}
