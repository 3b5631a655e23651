/*
 * Lets the user edit the content id of content controls through a text input dialog. The menu row
 * reads the id from the current control, and a click calls showInputDialog. That method prefills
 * the id of the found ContentControl, rejects empty input with a toast, and writes the new id to
 * every ContentControl in the selection before notifying an optional listener. The dialog is shown
 * on the activity kept in a static field.
 */
package editor.props;

import android.text.TextUtils;
import android.view.View;

import app.res.ColorResources;
import app.res.StringResources;

import com.syrovia.common.DzConfig;
import com.syrovia.common.ToastUtils;
import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.ContentControl;
import com.syrovia.view.CmActivity;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.dialog.InputDialog;
import com.syrovia.view.menu.ValueItem;

import editor.base.ControlMenuItem;
import editor.base.PropertyContext;

import app.storage.GlobalManager2;


public class ContentTextProperty extends ControlMenuItem {

    /**
     * Static, so it holds the activity of the most recently constructed instance; the static
     * showInputDialog depends on an instance having been constructed first.
     */
    private static CmActivity activity;

    public ContentTextProperty(CmActivity activity, PropertyContext propertyContext) {
        super(propertyContext);

        ContentTextProperty.activity = activity;
        menuItem = new ValueItem(null, DzConfig.getString(StringResources.DzLabelEditor_content_prop_id), null, true) {
            @Override
            public int getValueColor() {
                return ResourceUtils.getColor(ColorResources.DZ_ORANGE_COLOR);
            }

            @Override
            protected Object getValue() {
                // A control that is not a ContentControl shows no value.
                if (ContentTextProperty.this.getControl() instanceof ContentControl)
                    return ((ContentControl) ContentTextProperty.this.getControl()).getContentId();

                return null;
            }

            @Override
            public void onClick(View vw) {
                showInputDialog(ContentTextProperty.this, vw, null);
            }
        };
    }

    public static void showInputDialog(ControlMenuItem controlMenuItem, View anchor, GlobalManager2.SelectListener selectListener) {
        String content = controlMenuItem.findControl(ContentControl.class).getContentId();
        InputDialog dialog = new InputDialog(ResourceUtils.getString(StringResources.DzLabelEditor_content_prop_id), null, content, false, (input, dialogResult) -> {
            // Empty or null input returns before any id is written, and the listener is not
            // called.
            if(TextUtils.isEmpty(input)) {
                ToastUtils.show(StringResources.DzLabelEditor_input_value_cant_empty);
                return;
            }

            for(BaseControl control : controlMenuItem.getControls()) {
                if(control instanceof ContentControl)
                    ((ContentControl) control).setContentId(input);
            }
            // Called only after the ids are written, with a null cookie and the entered text as
            // the selected object.
            if (selectListener != null) selectListener.onSelected(null, input);
        });
        dialog.show(activity.getSupportFragmentManager(), "InputDialog");
    }

    @Override
    public void refresh(int flag) {
        ((ValueItem) menuItem).refreshView();
    }
}
