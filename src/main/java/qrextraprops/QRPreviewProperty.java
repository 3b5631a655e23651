/*
 * Binds the shared QR number stepper to a code's version over 0 to 40. Because 0 is the minimum,
 * it is the value shown with the auto text.
 */
package qrextraprops;

import app.resources2.StringIds;

import com.syrovia.editor.label.control.QRCodeControl;
import com.syrovia.view.CmActivity;

import editor.base.PropertyContext;

/**
 * QR version (symbol size) 0..40, where 0 is automatic.
 */
public class QRPreviewProperty extends QRNumberProperty {

    public QRPreviewProperty(CmActivity activity, PropertyContext context) {
        super(activity, context, StringIds.qrcode_version, 0, 40);
    }

    @Override
    protected int getValue(QRCodeControl control) {
        return control.getVersion();
    }

    @Override
    protected void setValue(QRCodeControl control, int value) {
        // Reached through QRNumberProperty.apply, once for each selected QR control.
        control.setVersion(value);
    }
}
