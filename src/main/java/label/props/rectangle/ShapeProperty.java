/*
 * Lets the user pick a rectangle's outline type from a row of images. The index of the selected
 * image is turned into a RectangleType by its ordinal and set on every RectangleControl. Both the
 * constructor and refresh set the highlighted image from the current type of the rectangle that
 * findControl returns.
 */
package label.props.rectangle;

import editor.base.ControlMenuItem;
import editor.base.PropertyContext;
import app.res.DrawableIds;
import app.res.StringResources;

import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.RectangleControl;
import com.syrovia.view.menu.SeparateImageItem;

import java.util.ArrayList;
import java.util.List;

public class ShapeProperty extends ControlMenuItem {
    public ShapeProperty(PropertyContext context) {
        super(context);

        // The order of these images must match the declaration order of
        // RectangleControl.RectangleType, because a selected index is used directly as an index
        // into RectangleType.values().
        List<Integer> images = new ArrayList<>();
        images.add(DrawableIds.property_rectangle_rectangle);
        images.add(DrawableIds.property_rectangle_roundedrectangle);
        images.add(DrawableIds.property_rectangle_ellipse);
        images.add(DrawableIds.property_rectangle_circular);
        List<Integer> selections = new ArrayList<>();
        selections.add(findControl(RectangleControl.class).getRectangleType().ordinal());
        menuItem = new SeparateImageItem(StringResources.DzLabelEditor_label_figure_shape, images, selections) {
            @Override
            public void onSelectionChanged(List selections) {
                // An empty or null selection changes nothing.
                if (selections == null || selections.size() == 0)
                    return;
                // Only the first selected index is used; an index beyond the number of
                // RectangleType values would throw ArrayIndexOutOfBoundsException.
                int selection = (Integer) selections.get(0);
                for (BaseControl ctrl : ShapeProperty.this.getControls()) {
                    if (ctrl instanceof RectangleControl) {
                        ((RectangleControl) ctrl).setRectangleType(RectangleControl.RectangleType.values()[selection]);
                    }
                }
            }
        };
    }

    @Override
    public void refresh(int flag) {
        // A new single-entry selection list is built each time from the current type's ordinal.
        List<Integer> selections = new ArrayList<>();
        selections.add(findControl(RectangleControl.class).getRectangleType().ordinal());
        ((SeparateImageItem) menuItem).setSelectedIndexes(selections);
    }
}
