/*
 * Menu entry that edits the label name in an input dialog; it uses its owning LabelNameSetting for
 * the control, the activity and the hasName flag.
 */
package app.label.settings;

import android.text.TextUtils;
import android.view.View;

import com.syrovia.common.ToastUtils;
import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.dialog.InputDialog;
import com.syrovia.view.menu.ValueItem;

import app.res.StringResources;

class LabelNameItem extends ValueItem {
    final LabelNameSetting owner;
    LabelNameItem(LabelNameSetting owner, Object key, Object name, Object value, boolean showEndIcon) {
        super(key, name, value, showEndIcon);
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        final LabelControl control = this.owner.findControl(LabelControl.class);
        // The dialog is pre-filled with the localized name only when the owner says a name exists.
        final String currentName = this.owner.hasName ? control.getLabelNameLocalized() : null;
        (new InputDialog(ResourceUtils.getString(StringResources.DzLabelEditor_label_name), null, currentName, false, (name, extra) -> {
            // An empty name shows a toast and leaves the control unchanged.
            if (TextUtils.isEmpty(name)) {
                ToastUtils.show(StringResources.wd_label_name_cant_empty);
            } else {
                // Sets hasName so later dialogs are pre-filled, and stores the name as both the
                // label name and the international name.
                owner.hasName = true;
                control.setLabelName(name);
                control.setInternationalName(name);
                this.setValue(name);
            }
        })).show(this.owner.activity.getSupportFragmentManager(), "InputDialog");
    }
}
