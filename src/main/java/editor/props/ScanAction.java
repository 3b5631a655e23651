/*
 * Menu row whose trailing icon fills content controls with the text of a scan result, while a
 * click on the row hands the owner's controls to TextApplier.
 */
package editor.props;

import android.view.View;

import app.res3.ScanHelper;
import app.ui.item.ValueMenuItem;

import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.ContentControl;


import app.editor.actions.TextApplier;

class ScanAction extends ValueMenuItem {

    final ScanActionProperty owner;
    ScanAction(ScanActionProperty owner, Object key, Object name, Object value, int iconId, boolean showEndIcon) {
        super(key, name, value, iconId, showEndIcon);
        this.owner = owner;
    }

    @Override
    protected void onIconClick() {

        // Results that are not a ScanHelper.ScanResult are ignored; a scan result's text becomes
        // the content of each ContentControl in the owner's selection.
        owner.getControl().getEditorSettings().resolveValue(owner.getControl(), selectedObject -> {
            if(selectedObject instanceof ScanHelper.ScanResult) {
                ScanHelper.ScanResult result = (ScanHelper.ScanResult) selectedObject;
                for(BaseControl control : owner.getControls()) {
                    if(control instanceof ContentControl)
                        ((ContentControl) control).setContent(result.text);
                }
            }
        });
    }

    @Override
    public void onClick(View vw) {
        TextApplier.SelectionActions.applyToControls(owner.getControls());
    }
}
