/*
 * Presents five icons for vertical alignment and maps the chosen icon's position directly onto the
 * control's alignment enum. Both the initial and the refreshed selection are the current control's
 * enum ordinal, so the icon order must match the enum's declaration order.
 */
package editor.property;

import app.res.DrawableIds;
import app.res.StringResources;

import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.view.menu.SeparateImageItem;

import java.util.ArrayList;
import java.util.List;

import editor.base.ControlMenuItem;
import editor.base.PropertyContext;

public class VerticalAlignProperty extends ControlMenuItem {

    public VerticalAlignProperty(PropertyContext context) {
        super(context);
        List<Integer> normalIconIds = new ArrayList<>();
        normalIconIds.add(DrawableIds.property_font_ver_top);
        normalIconIds.add(DrawableIds.property_font_ver_center);
        normalIconIds.add(DrawableIds.property_font_ver_bottom);
        normalIconIds.add(DrawableIds.property_font_ver_stretch);
        normalIconIds.add(DrawableIds.property_font_ver_full);
        // The item starts with one selected index, taken from the current control at the moment
        // the property is built.
        List<Integer> actionIndexes = new ArrayList<>();
        actionIndexes.add(getControl().getVerAlignment().ordinal());
        menuItem = new SeparateImageItem(
                StringResources.DzLabelEditor_verAlignment_prop_name,
                normalIconIds,
                actionIndexes){

            @Override
            public void onSelectionChanged(List<Integer> selectedIndexes) {
                // A null or empty selection changes nothing. Only the first index is used, and an
                // index past the end of the enum's values throws.
                if (selectedIndexes != null && selectedIndexes.size() != 0) {
                    int index = selectedIndexes.get(0);
                    for (BaseControl baseControl : VerticalAlignProperty.this.getControls()) {
                        baseControl.setVerAlignment(BaseControl.VerticalAlignment.values()[index]);
                    }
                }
            }
        };
    }

    @Override
    public void refresh(int flag) {
        List<Integer> indexes = new ArrayList<>();
        indexes.add(getControl().getVerAlignment().ordinal());
        ((SeparateImageItem) menuItem).setSelectedIndexes(indexes);
    }

}
