/*
 * Menu item with four toggle images for the bold, italic, underline and strikeout styles of text
 * controls. Each image's list position is its style index, 0 to 3. Both the constructor and
 * refresh derive the selected indexes from the primary control's flags in that order, and a
 * selection change writes all four flags to every selected FontControl.
 */
package editor.property;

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
 * 字符样式菜单项数据
 *
 */
public class FontStyleAction extends ControlMenuItem {

    public FontStyleAction(PropertyContext context) {
        super(context);
        List<Integer> imageIds = new ArrayList<>();
        imageIds.add(DrawableIds.property_font_bold);
        imageIds.add(DrawableIds.property_font_italic);
        imageIds.add(DrawableIds.property_font_underline);
        imageIds.add(DrawableIds.property_font_strikeout);
        // Controls that are not FontControl start with nothing selected.
        List<Integer> oldIndexes = new ArrayList<>();
        if (getControl() instanceof FontControl) {
            FontControl control = (FontControl) getControl();
            if (control.isBold()) {
                oldIndexes.add(0);
            }
            if (control.isItalic()) {
                oldIndexes.add(1);
            }
            if (control.isUnderline()) {
                oldIndexes.add(2);
            }
            if (control.isStrikeThrough()) {
                oldIndexes.add(3);
            }
        }
        menuItem = new SeparateImageItem(StringResources.DzLabelEditor_label_font_style, imageIds, oldIndexes, 1) {
            @Override
            public void onSelectionChanged(List newIndexes) {
                // A null list means no style is chosen, so all four flags turn off.
                final boolean isBold = newIndexes != null && newIndexes.contains(0);
                final boolean isItalic = newIndexes != null && newIndexes.contains(1);
                final boolean isUnderline = newIndexes != null && newIndexes.contains(2);
                final boolean isStrikeThrough = newIndexes != null && newIndexes.contains(3);

                for (BaseControl control : FontStyleAction.this.getControls()) {
                    // Controls without font styling are skipped; all four setters run, so styles
                    // missing from the list are cleared.
                    if (control instanceof FontControl) {
                        FontControl fontControl = (FontControl) control;
                        fontControl.setBold(isBold);
                        fontControl.setItalic(isItalic);
                        fontControl.setUnderline(isUnderline);
                        fontControl.setStrikeThrough(isStrikeThrough);
                    }
                }
            }
        };
    }

    @Override
    public void refresh(int flag) {
        if (getControl() instanceof FontControl) {
            FontControl control = (FontControl) getControl();
            // Mirrors the constructor's mapping, e.g. a bold, underlined control yields [0, 2].
            ArrayList<Integer> fontStyles = new ArrayList<>();
            if (control.isBold()) {
                fontStyles.add(0);
            }
            if (control.isItalic()) {
                fontStyles.add(1);
            }
            if (control.isUnderline()) {
                fontStyles.add(2);
            }
            if (control.isStrikeThrough()) {
                fontStyles.add(3);
            }
            ((SeparateImageItem) menuItem).setSelectedIndexes(fontStyles);
        }
    }
}
