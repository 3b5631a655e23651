/*
 * Lets the user pick a rectangle shape from four images and applies it to the selected rectangle
 * controls. The picked image index is used directly as a RectangleType ordinal. The owner's
 * current type selects the matching image both at creation and on every property change.
 */
package com.syrovia.weidabase.prop.rectangle;

import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.RectangleControl;
import com.syrovia.view.menu.ItemSeparateImageValue;
import com.syrovia.weidabase.R;
import com.syrovia.weidabase.prop.PropertyGroup;
import com.syrovia.weidabase.prop.PropertyItem;

import java.util.ArrayList;
import java.util.List;

public class PRectangleType extends PropertyItem {

    public PRectangleType(PropertyGroup owner) {
        super(owner);

        // The order here must match the declaration order of RectangleControl.RectangleType,
        // because the code converts between image index and enum ordinal with no lookup.
        List<Integer> types = new ArrayList<>();
        types.add(R.drawable.property_rectangle_rectangle_gary);
        types.add(R.drawable.property_rectangle_roundedrectangle_gary);
        types.add(R.drawable.property_rectangle_ellipse_gary);
        types.add(R.drawable.property_rectangle_circular_gary);

        List<Integer> selected = new ArrayList<>();
        // Preselects the image for the owner's current shape.
        selected.add(getOwner(RectangleControl.class).getRectangleType().ordinal());

        mItemBase = new ItemSeparateImageValue(R.string.DzLabelEditor_label_figure_shape, types, selected) {
            @Override
            public void onClick(List<Integer> selectedIndex) {
                // A null or empty selection changes nothing.
                if (selectedIndex == null || selectedIndex.size() == 0) {
                    return;
                }

                int index = selectedIndex.get(0);
                for (BaseControl control : getControls()) {
                    if (control instanceof RectangleControl) {
                        RectangleControl rectangleControl = (RectangleControl) control;
                        rectangleControl.setRectangleType(RectangleControl.RectangleType.values()[index]);
                    }
                }
            }
        };
    }

    @Override
    public void onPropertyChanged(int propertyChanges) {
        // Rebuilds the one-element selection from the owner's type, so the highlighted image
        // follows shape changes made elsewhere.
        RectangleControl.RectangleType type = getOwner(RectangleControl.class).getRectangleType();
        List<Integer> selected = new ArrayList<>();
        selected.add(type.ordinal());

        ((ItemSeparateImageValue) mItemBase).setSelectedIndex(selected);
    }
}
