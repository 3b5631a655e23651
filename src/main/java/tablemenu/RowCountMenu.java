package tablemenu;

import app.res.StringResources;
import com.syrovia.editor.label.control.TableControl;
import com.syrovia.view.CmActivity;
import com.syrovia.view.menu.StepperItem;
import editor.base.ControlMenuItem;
import editor.base.PropertyContext;

public class RowCountMenu extends ControlMenuItem {

    final CmActivity activity;

    private final int minRows = 1;
    private final int maxRows = 30;

    public RowCountMenu(CmActivity activity, PropertyContext context) {
        super(context);
        this.activity = activity;
        // Stepper values are row counts scaled by 1000, so 2 rows is 2000 and the bounds 1000 and
        // 30000 are 1 and 30 rows.
        menuItem = new RowCountItem(this,
                StringResources.DzLabelEditor_rowCount_prop_name,
                2,
                1000,
                30000);
    }


    @Override
    public void refresh(int flag) {
        TableControl table = findControl(TableControl.class);
        ((StepperItem) menuItem).setValue(table.getRowCount() * 1_000);
    }


    // Moves the value one step towards the new direction, snaps it to the step grid and clamps it to [min, max].
    final int clampStepped(int preValue, int value, int min, int max, int step) {
        int newVal;
        // A step up adds a whole step to the previous value: 3000 to 3001 gives 4000, which the
        // floor keeps.
        if (preValue < value) {
            newVal = preValue + step;
        } else if (preValue > value) {
            // A step down subtracts 1 so the floor snap lands on the step below: 5000 gives 4999,
            // which snaps to 4000.
            newVal = (preValue > 0) ? (preValue - 1) : (preValue - step);
        } else {
            // An unchanged value drops to 0 and is then raised to min.
            newVal = 0;
        }
        // Integer division floors toward zero, snapping to a multiple of step.
        newVal = (newVal / step) * step;
        newVal = (newVal < min) ? min : newVal;
        newVal = (newVal > max) ? max : newVal;
        return newVal;
    }
}
