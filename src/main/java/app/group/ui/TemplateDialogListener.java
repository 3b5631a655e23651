/*
 * Implements the template fragment's callback interface while exposing the given
 * CommonTemplateDialog through a public final field; it declares nothing else.
 */
package app.group.ui;

import com.syrovia.weidabase.fragment.CommonTemplateFragment;
import com.syrovia.weidacore.view.CommonTemplateDialog;

public final class TemplateDialogListener implements CommonTemplateFragment.TemplateCallback {

    public final CommonTemplateDialog dialog;

    public TemplateDialogListener(CommonTemplateDialog dialog) {
        this.dialog = dialog;
    }
}
