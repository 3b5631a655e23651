/*
 * Binds the shared QR number stepper to a code's mask pattern over -1 to 7. Because -1 is the
 * minimum, it is the value shown with the auto text.
 */
package qrextraprops;

import app.resources2.StringIds;

import com.syrovia.editor.label.control.QRCodeControl;
import com.syrovia.view.CmActivity;

import editor.base.PropertyContext;

/**
 * QR mask pattern -1..7, where -1 is automatic.
 */
public class QRDebugProperty extends QRNumberProperty {

    public QRDebugProperty(CmActivity activity, PropertyContext context) {
        super(activity, context, StringIds.qrcode_mask, -1, 7);
    }

    @Override
    protected int getValue(QRCodeControl control) {
        return control.getMask();
    }

    @Override
    protected void setValue(QRCodeControl control, int value) {
        // Reached through QRNumberProperty.apply, once for each selected QR control.
        control.setMask(value);
    }
}
