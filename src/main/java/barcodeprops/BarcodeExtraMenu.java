/*
 * Keeps one switch row in step with the start/stop flag of the selected barcodes. A toggle writes
 * the new state to every BarcodeControl returned by getControls and skips other control types.
 * refresh reads the flag back from the single control that findControl returns, so with several
 * barcodes selected the switch shows that one control's state.
 */
package barcodeprops;

import android.view.View;

import app.res.StringResources;

import com.syrovia.editor.label.control.BarcodeControl;
import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.view.ios.IOSStyleView;
import com.syrovia.view.menu.SwitchItem;

import editor.base.ControlMenuItem;
import editor.base.PropertyContext;

/**
 * Switch for showing the start/stop characters of CODE39 and CODABAR in the barcode text.
 */
public class BarcodeExtraMenu extends ControlMenuItem {

    public BarcodeExtraMenu(PropertyContext context) {
        super(context);
        // The switch starts unchecked and shows the control's real state only after refresh has
        // run.
        menuItem = new SwitchItem(StringResources.DzLabelEditor_showStartStop_prop_name, false) {
            @Override
            protected void onCheckedChanged(View view, boolean checked, IOSStyleView.OnChangeType type) {
                // Every barcode in the selection gets the same value, whatever its type.
                for (BaseControl bc : BarcodeExtraMenu.this.getControls()) {
                    if (bc instanceof BarcodeControl) {
                        ((BarcodeControl) bc).setStartStopEnabled(checked);
                    }
                }
            }
        };
    }

    @Override
    public void refresh(int flag) {
        ((SwitchItem) menuItem).setChecked(findControl(BarcodeControl.class).isStartStopEnabled());
    }
}
