/*
 * Menu row that picks the code shape (auto, square or rectangle) for QR code controls. A changed
 * index is passed unchanged to setDmCodeShape on each QR code control in the selection, and
 * refresh reads the shape back through its ordinal. The row also supplies a tip text as its
 * footer.
 */
package app.label.qrmenu;

import android.view.View;

import app.res.StringResources;

import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.QRCodeControl;
import com.syrovia.view.ios.IOSStyleView;
import com.syrovia.view.menu.SeparateValueItem;
import com.syrovia.view.ResourceUtils;

import editor.base.ControlMenuItem;
import editor.base.PropertyContext;

import java.util.ArrayList;
import java.util.List;

public class CodeShapeMenu extends ControlMenuItem {

    public CodeShapeMenu(PropertyContext context) {
        super(context);

        // The position of each label is the value sent to setDmCodeShape, and refresh selects by
        // getDmCodeShape().ordinal(). These three labels must therefore follow the shape enum's
        // declaration order.
        List<String> strings = new ArrayList<String>();
        strings.add(ResourceUtils.getString(StringResources.DzLabelEditor_codeShape_auto));
        strings.add(ResourceUtils.getString(StringResources.DzLabelEditor_codeShape_square));
        strings.add(ResourceUtils.getString(StringResources.DzLabelEditor_codeShape_rectangle));

        menuItem = new SeparateValueItem(StringResources.DzLabelEditor_codeShape_prop_name, 0, strings) {

            @Override
            protected void onSelectionChanged(View view, int oldIndex, int newIndex, IOSStyleView.OnChangeType type) {
                if (oldIndex != newIndex) {
                    for (BaseControl bc : CodeShapeMenu.this.getControls()) {
                        if (bc instanceof QRCodeControl) {
                            ((QRCodeControl) bc).setDmCodeShape(newIndex);
                        }
                    }
                }
            }
        };
    }

    /**
     * Returns the resolved tip string, not a view, as the footer object.
     */
    @Override
    public Object getFooter() {
        return ResourceUtils.getString(StringResources.DzLabelEditor_shape_tip_content);
    }

    /**
     * Unlike the sibling menus, this casts getControl() directly, so the current control has to be
     * a QRCodeControl or the cast throws ClassCastException.
     */
    @Override
    public void refresh(int flag) {
        ((SeparateValueItem) menuItem).setSelectedIndex(((QRCodeControl) getControl()).getDmCodeShape().ordinal());
    }
}
