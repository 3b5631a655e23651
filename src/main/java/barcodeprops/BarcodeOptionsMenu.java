/*
 * Offers a barcode's text alignments as five icons and applies the chosen one to the selected
 * barcodes. A list index is treated as a HorizontalAlignment ordinal in both directions.
 * selectedIndexes turns the current alignment into its ordinal for display, and onSelectionChanged
 * turns the first selected index back into the enum through values()[index]. Controls that are not
 * barcodes are skipped.
 */
package barcodeprops;

import app.res.DrawableIds;
import app.res.StringResources;

import com.syrovia.editor.label.control.BarcodeControl;
import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.view.menu.SeparateImageItem;

import editor.base.ControlMenuItem;
import editor.base.PropertyContext;

import java.util.ArrayList;
import java.util.List;

/**
 * Alignment of a barcode's text, picked from five icons in HorizontalAlignment order.
 */
public class BarcodeOptionsMenu extends ControlMenuItem {

    public BarcodeOptionsMenu(PropertyContext context) {
        super(context);
        // The order in which icons are added must match the declaration order of
        // HorizontalAlignment. For example, the third icon gives index 2, which becomes
        // values()[2]; reordering the icons alone would apply a different alignment than the one
        // tapped.
        List<Integer> imageIds = new ArrayList<>();
        imageIds.add(DrawableIds.property_font_hor_left);
        imageIds.add(DrawableIds.property_font_hor_center);
        imageIds.add(DrawableIds.property_font_hor_right);
        imageIds.add(DrawableIds.property_font_hor_stretch);
        imageIds.add(DrawableIds.property_font_hor_full);
        menuItem = new SeparateImageItem(StringResources.DzLabelEditor_horAlignment_prop_nameditor_label_font_style, imageIds, selectedIndexes()) {
            @Override
            public void onSelectionChanged(List newIndexes) {
                // A null or empty list means nothing is selected, and every control keeps its
                // alignment.
                if (newIndexes == null || newIndexes.size() == 0) {
                    return;
                }
                // Only the first index counts. It is unboxed from Integer and must lie within the
                // enum's value count for values()[alignment] to succeed.
                int alignment = (Integer) newIndexes.get(0);
                for (BaseControl control : BarcodeOptionsMenu.this.getControls()) {
                    if (control instanceof BarcodeControl) {
                        ((BarcodeControl) control).setTextAlignment(BaseControl.HorizontalAlignment.values()[alignment]);
                    }
                }
            }
        };
    }

    /**
     * Builds a fresh one-element list holding the alignment ordinal of the control that
     * findControl picks. It is also called from the constructor, so the first selection shown
     * reflects the control state when the menu is built.
     */
    private List<Integer> selectedIndexes() {
        List<Integer> indexes = new ArrayList<>();
        indexes.add(findControl(BarcodeControl.class).getTextAlignment().ordinal());
        return indexes;
    }

    @Override
    public void refresh(int flag) {
        ((SeparateImageItem) menuItem).setSelectedIndexes(selectedIndexes());
    }
}
