/*
 * Property row that shows a content control's text and carries a scan icon handled by ScanAction;
 * refresh chooses which text to show.
 */
package editor.props;

import app.res.DrawableIds;
import app.res.StringResources;
import app.ui.item.ValueMenuItem;

import com.syrovia.common.StringUtils;
import com.syrovia.editor.label.control.ContentControl;

import editor.base.ControlMenuItem;
import editor.base.PropertyContext;

public class ScanActionProperty extends ControlMenuItem {

    public ScanActionProperty(PropertyContext propertyContext) {
        super(propertyContext);

        menuItem = new ScanAction(this, null, StringResources.wd_content_prop_name, null, DrawableIds.icon_action_scan, true);
    }

    @Override
    public void refresh(int flag) {
        ContentControl ctrl = findControl(ContentControl.class);
        // For Excel content, the display content is shown when the document has a data source or
        // when the column name holds a value marker in ASCII, lenticular or full-width brackets.
        // For example, a name holding "[value=" with no data source still shows display content.
        // Otherwise, and for every other type, the raw content is shown.
        if (ctrl.getContentType() == ContentControl.ContentType.Excel) {
            String value = ctrl.getDataColumnName();
            if(ctrl.getDocument().hasDataSource(false)) {
                ((ValueMenuItem) menuItem).setValue(ctrl.getDisplayContent());
            } else if(StringUtils.contains(value, "[value=")
                    || StringUtils.contains(value, "【value=")
                    || StringUtils.contains(value, "［value=")) {
                ((ValueMenuItem) menuItem).setValue(ctrl.getDisplayContent());
            } else {
                ((ValueMenuItem) menuItem).setValue(ctrl.getContent());
            }
        } else {
            ((ValueMenuItem) menuItem).setValue(ctrl.getContent());
        }
    }
}
