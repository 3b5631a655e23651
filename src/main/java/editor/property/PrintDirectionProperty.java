/*
 * Offers a choice of print direction whose labels come from a delimited string resource, and
 * applies the chosen index to every selected control. refresh selects the entry at the current
 * control's direction ordinal, so the label order in the resource must follow the declaration
 * order of the direction enum.
 */
package editor.property;

import android.view.View;

import app.res.StringResources;

import com.syrovia.common.StringUtils;
import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.ios.IOSStyleView;
import com.syrovia.view.menu.SeparateValueItem;

import java.util.Arrays;
import java.util.List;

import editor.base.ControlMenuItem;
import editor.base.PropertyContext;

public class PrintDirectionProperty extends ControlMenuItem {

    public PrintDirectionProperty(PropertyContext context) {
        super(context);

        String[] s = StringUtils.splitByDelimiters(ResourceUtils.getString(StringResources.wdvc_print_directions));
        // A null split result yields an empty list rather than failing.
        List<String> directions = Arrays.asList(s != null ? s : new String[0]);
        if (getControl() instanceof LabelControl) {
            menuItem = new SeparateValueItem(StringResources.DzLabelEditor_print_direction, 0, directions) {

                @Override
                protected void onSelectionChanged(View attachedView, int oldIndex, int newIndex, IOSStyleView.OnChangeType type) {
                    // For a label control, picking the same index again is ignored. The other
                    // branch below applies the index even when it has not changed.
                    if (oldIndex != newIndex) {
                        for (BaseControl baseControl : PrintDirectionProperty.this.getControls()) {
                            // The new direction is applied to every selected control.
                            baseControl.setDirectionIndex(newIndex);
                        }
                    }
                }
            };
        } else {
            menuItem = new SeparateValueItem(StringResources.DzLabelEditor_print_direction, 0, directions) {

                @Override
                protected void onSelectionChanged(View attachedView, int oldIndex, int newIndex, IOSStyleView.OnChangeType type) {
                    for (BaseControl baseControl : PrintDirectionProperty.this.getControls()) {
                        baseControl.setDirectionIndex(newIndex);
                    }
                }
            };
        }


    }

    @Override
    public void refresh(int flag) {
        // The enum ordinal serves as the list index, the same index form that setDirectionIndex
        // receives when the user picks an entry.
        int directionIndex = getControl().getDirection().ordinal();
        ((SeparateValueItem) menuItem).setSelectedIndex(directionIndex);
    }

}
