/*
 * Segmented control for the QR encoding mode of the selected codes. The segment index and the
 * stored mode are the same except for the last segment. Choosing that segment writes mode 4, and
 * refresh maps mode 4 back to it. refresh takes its value from the QR control that findControl
 * returns.
 */
package qrextraprops;

import android.view.View;

import app.res.ColorResources;
import app.res.StringResources;
import app.resources2.StringIds;

import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.QRCodeControl;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.ios.IOSStyleView;
import com.syrovia.view.menu.SeparateValueItem;

import editor.base.ControlMenuItem;
import editor.base.PropertyContext;

/**
 * QR encoding mode: auto, Numeric, Alpha or Byte. The segments store the modes 0, 1, 2 and 4.
 */
public class QRSizeProperty extends ControlMenuItem {

    public QRSizeProperty(PropertyContext context) {
        super(context);
        // Segment labels are separated by semicolons; only the first label comes from a localized
        // string.
        String values = ResourceUtils.getString(StringResources.DzLabelEditor_codeShape_auto) + ";Numeric;Alpha;Byte";
        menuItem = new SeparateValueItem(StringIds.qrcode_mode, 0, values) {
            @Override
            public int getNameColor() {
                return ResourceUtils.getColor(ColorResources.DZ_ORANGE_COLOR);
            }

            @Override
            protected void onSelectionChanged(View view, int oldIndex, int newIndex, IOSStyleView.OnChangeType type) {
                // Selecting the segment that is already selected does not touch the controls.
                if (oldIndex == newIndex) {
                    return;
                }
                // Only QR controls in the selection are changed; any other kind of control is
                // skipped.
                for (BaseControl control : QRSizeProperty.this.getControls()) {
                    if (control instanceof QRCodeControl) {
                        ((QRCodeControl) control).setMode(newIndex == 3 ? 4 : newIndex);
                    }
                }
            }
        };
    }

    @Override
    public void refresh(int flag) {
        // The mode is read from a single control, so a mixed selection shows that control's mode.
        int mode = findControl(QRCodeControl.class).getMode();
        // 1 and 2 keep their segment, 4 is segment 3, anything else is auto.
        int index = mode == 1 || mode == 2 ? mode : (mode == 4 ? 3 : 0);
        ((SeparateValueItem) menuItem).setSelectedIndex(index);
    }
}
