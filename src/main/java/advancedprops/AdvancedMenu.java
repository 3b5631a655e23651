package advancedprops;

import app.res.StringResources;
import app.ui.item.ColorPickerItem;

import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.view.ResourceUtils;

import editor.base.ControlMenuItem;
import editor.base.PropertyContext;

/**
 * Draw (ribbon) colour of the selected controls. The entry 1 stands for "no colour set" and clears
 * the colour instead of being stored.
 */
public class AdvancedMenu extends ControlMenuItem {

    public AdvancedMenu(PropertyContext context) {
        super(context);
        // Only the first draw colour is shown; a null or empty array shows the "no colour" entry
        // 1.
        int[] drawColors = getControl().getDrawColors();
        int value = drawColors != null && drawColors.length > 0 ? drawColors[0] : 1;
        menuItem = new ColorPickerItem(null, StringResources.DzLabelEditor_paint_color, value, getColorList()) {
            @Override
            protected void onColorSelected(int color) {
                for (BaseControl control : AdvancedMenu.this.getControls()) {
                    // 1 has alpha 0, so it never equals one of the opaque list entries; choosing
                    // it clears the colours rather than storing 1.
                    if (color == 1) {
                        control.setDrawColors(null);
                    } else {
                        control.setDrawColor(color);
                    }
                }
                // Keeps the picker showing the choice without waiting for a refresh.
                setValue(color);
            }
        };
    }

    private int[] getColorList() {
        // The first entry, 1, is the "no colour" option; the others are opaque ARGB values.
        return new int[]{1, 0xff000000, 0xffffffff, 0xffed1c24, 0xff22b14c, 0xff10d8d0, 0xff093bb7};
    }

    @Override
    public Object getFooter() {
        return ResourceUtils.getString(StringResources.wd_tip_drawcolor);
    }

    @Override
    public void refresh(int flag) {
        int[] drawColors = getControl().getDrawColors();
        // With nothing to show, the picker shows the "no colour" entry.
        int value = drawColors != null && drawColors.length > 0 ? drawColors[0] : 1;
        ((ColorPickerItem) menuItem).setValue(value);
    }
}
