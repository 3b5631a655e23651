/*
 * A property-menu entry for picking a logo image. Clicking it calls the document's clearValue with
 * a listener. A value that comes back is loaded by the document as an image. If loading returns a
 * result, each ImageControl among the entry's controls gets new content: its document's base file
 * name plus the result's suffix. refresh does nothing.
 */
package app.editor.menu2;

import android.view.View;

import app.res.StringResources;
import app.storage.GlobalManager2;

import com.syrovia.common.FileUtils;
import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.ImageControl;
import com.syrovia.view.menu.ValueItem;

import com.syrovia.editor.label.data.ImportResult;

import editor.base.ControlMenuItem;
import editor.base.PropertyContext;

public class LogoPropertyControl extends ControlMenuItem {

    public LogoPropertyControl(PropertyContext context) {
        super(context);
        menuItem = new ValueItem(null, StringResources.DzLabelEditor_propHeaderHint_logo, StringResources.wd_choose_logo, true) {
            @Override
            public void onClick(View v) {
                // A chosen value arrives through onSelected; a cancel through onCancel changes
                // nothing.
                LogoPropertyControl.this.getDocument().getEditorSettings().clearValue(LogoPropertyControl.this.getDocument(), new GlobalManager2.SelectListener(){
                    @Override
                    public void onCancel(Object target) {

                    }

                    @Override
                    public void onSelected(Object target, Object value) {
                        ImportResult result = LogoPropertyControl.this.getDocument().loadImageOrTemp(value.toString());
                        // A null load result leaves every control unchanged, and controls that are
                        // not ImageControl are skipped.
                        if (result != null) {
                            for (BaseControl control : LogoPropertyControl.this.getControls()) {
                                if (control instanceof ImageControl) {
                                    String content = FileUtils.getBaseName(control.getDocument().getFileName()) + result.suffix;
                                    ((ImageControl) control).setContent(content);
                                }
                            }
                        }
                    }
                });
            }
        };
    }

    @Override
    public void refresh(int flag) {

    }
}
