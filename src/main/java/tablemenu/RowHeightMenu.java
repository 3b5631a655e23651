package tablemenu;

import app.res.StringResources;
import app.ui.guide.TableLayoutHelper;
import com.syrovia.editor.label.control.TableControl;
import com.syrovia.view.CmActivity;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.menu.StepperItem;
import editor.base.ControlMenuItem;
import editor.base.PropertyContext;

public class RowHeightMenu extends ControlMenuItem {

    final CmActivity activity;
    final int rowIndex;
    final TableLayoutHelper tableEditor;

    public RowHeightMenu(CmActivity activity, int rowIndex, float rowHeight, PropertyContext context) {
        super(context);
        this.activity = activity;
        this.rowIndex = rowIndex;
        // The helper is taken once, from the table found when the menu is built.
        tableEditor = TableLayoutHelper.getInstance(findControl(TableControl.class));

        String title = ResourceUtils.getString(StringResources.DzLabelEditor_row_height)
            + "(" + rowIndex + ")";
        // Heights are in millimetres scaled by 1000, so a minimum of 500 means 0.5 mm and the
        // maximum is the helper's height offset.
        menuItem = new RowHeightItem(this,
                title,
                Math.round(rowHeight*1_000f),
                500,
                Math.round(tableEditor.getHeightOffset()*1_000f),
                0.5f);
    }

    @Override
    public void refresh(int flag) {
        TableControl table = findControl(TableControl.class);
        float height = table.getRowHeight(rowIndex);
        ((StepperItem)menuItem).setValue((int)(height * 1_000));
    }


    // Moves the value one step towards the new direction, snaps it to the 500 grid and clamps it to [min, max].
    final int clampRowHeight(int preValue, int value, int min, int max) {
        int newVal;
        final int step = 500;
        if (preValue < value) {
            // Going up adds one step before the floor snap: 1500 to 1501 gives 2000, which
            // stays 2000.
            newVal = preValue + step;
        } else if (preValue > value) {
            // Going down subtracts 1 before the floor snap: 2000 gives 1999, which snaps to 1500.
            newVal = (preValue > 0) ? (preValue - 1) : (preValue - step);
        } else {
            newVal = 0;
        }
        // Floors to a multiple of 500, that is to 0.5 mm.
        newVal = (newVal / step) * step;
        newVal = (newVal < min) ? min : newVal;
        newVal = (newVal > max) ? max : newVal;
        return newVal;
    }
}
