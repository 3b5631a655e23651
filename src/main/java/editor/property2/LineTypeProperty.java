package editor.property2;

import app.res.DrawableIds;
import app.res.StringResources;

import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.LineControl;
import com.syrovia.view.menu.SeparateImageItem;

import editor.base.ControlMenuItem;
import editor.base.PropertyContext;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows four line images as a menu item whose selected index is a LineControl.LineType ordinal.
 * The image order must therefore match LineType's declaration order. The constructor and refresh
 * set the highlight from a line control's current type, and a selection change sets that type on
 * every selected LineControl.
 */
public class LineTypeProperty extends ControlMenuItem {
    public LineTypeProperty(PropertyContext context) {
        super(context);
        List images = new ArrayList();
        images.add(DrawableIds.property_line);
        images.add(DrawableIds.property_dash_line);
        images.add(DrawableIds.property_left_slash_line);
        images.add(DrawableIds.property_right_slash_line);
        List selectedIndexes = new ArrayList();
        // Seeds the highlight with the ordinal of the LineControl that findControl returns.
        selectedIndexes.add(findControl(LineControl.class).getLineType().ordinal());
        menuItem = new SeparateImageItem(StringResources.DzLabelEditor_lineType_prop_name, images, selectedIndexes) {
            @Override
            public void onSelectionChanged(List selectedIndexes) {
                if (selectedIndexes != null && selectedIndexes.size() != 0) {
                    // Only the first index is used, and it indexes LineType.values() directly, so
                    // it must fall within the four image positions; a null or empty list changes
                    // nothing.
                    int selectedIndex = ((Integer) selectedIndexes.get(0)).intValue();
                    for (BaseControl control : LineTypeProperty.this.getControls()) {
                        if (control instanceof LineControl) {
                            ((LineControl) control).setLineType(LineControl.LineType.values()[selectedIndex]);
                        }
                    }
                }
            }
        };
    }

    @Override
    public void refresh(int flag) {
        // Rebuilds the highlighted entry from the current line type. The flag argument is not
        // used.
        List selectedIndexes = new ArrayList();
        selectedIndexes.add(findControl(LineControl.class).getLineType().ordinal());
        ((SeparateImageItem) this.menuItem).setSelectedIndexes(selectedIndexes);
    }
}
