/*
 * Builds a four-icon font style menu in which only the bold entry, index 0, can be toggled; the
 * other three indexes are marked unselectable. Index 0 shows as selected when the current control
 * is bold. This is set in the constructor and rebuilt by refresh, and a change applies bold to
 * every font control being edited.
 */
package label.props;

import app.res.DrawableIds;
import app.res.StringResources;

import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.FontControl;
import com.syrovia.view.menu.SeparateImageItem;

import editor.base.ControlMenuItem;
import editor.base.PropertyContext;

import java.util.ArrayList;
import java.util.List;

/**
 * 字体风格（加粗/倾斜/下划线/删除线）
 */
public class FontStylePropertyEditor extends ControlMenuItem {

    public FontStylePropertyEditor(PropertyContext context) {
        super(context);

        List<Integer> drawableIds = new ArrayList<>();
        drawableIds.add(DrawableIds.property_font_bold);
        drawableIds.add(DrawableIds.property_font_italic);
        drawableIds.add(DrawableIds.property_font_underline);
        drawableIds.add(DrawableIds.property_font_strikeout);

        // Indexes follow the order of drawableIds; when the current control is not a FontControl,
        // nothing starts selected.
        List<Integer> selectedIndexes = new ArrayList<>();
        if (getControl() instanceof FontControl && ((FontControl) getControl()).isBold()) {
            selectedIndexes.add(0);
        }
        List<Integer> unSelectableIndexes = new ArrayList<>();
        unSelectableIndexes.add(1);
        unSelectableIndexes.add(2);
        unSelectableIndexes.add(3);

        menuItem = new SeparateImageItem(null, StringResources.DzLabelEditor_label_font_style, drawableIds, selectedIndexes, unSelectableIndexes, 1, true) {
            @Override
            public void onSelectionChanged(List<Integer> selectedIndexes) {
                if (selectedIndexes != null) {
                    // Bold depends only on whether index 0 is present, so every font control gets
                    // the same value; a null list changes nothing.
                    boolean isBold = selectedIndexes.contains(0);
                    for (BaseControl control : getControls()) {
                        if (control instanceof FontControl) {
                            ((FontControl) control).setBold(isBold);
                        }
                    }
                }
            }
        };
    }

    @Override
    public void refresh(int flag) {
        if (getControl() instanceof FontControl) {
            FontControl fontControl = (FontControl) getControl();

            List<Integer> selectedIndexes = new ArrayList<>();
            if (fontControl.isBold()) {
                selectedIndexes.add(0);
            }

            ((SeparateImageItem) menuItem).setSelectedIndexes(selectedIndexes);
        }
    }

}
