/*
 * Switches content controls between three content types through a segmented menu row. The three
 * labels are joined with ';'. The selected position indexes ContentControl.ContentType.values(),
 * and refresh sets the segment from the control's type ordinal, so the label order must follow the
 * enum's declaration order. Choosing Excel first opens a data column picker and applies the type
 * only once a column is selected; other types are applied at once.
 */
package editor.props;

import android.text.TextUtils;
import android.view.View;

import app.res.StringResources;

import com.syrovia.common.ToastUtils;
import com.syrovia.editor.label.control.ContentControl;
import com.syrovia.view.CmActivity;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.ios.IOSStyleView;
import com.syrovia.view.menu.SeparateValueItem;

import editor.base.ControlMenuItem;
import editor.base.PropertyContext;

import app.storage.GlobalManager2;

import java.util.List;

public class ContentTypeProperty extends ControlMenuItem {

    public ContentTypeProperty(CmActivity activity, PropertyContext propertyContext) {
        super(propertyContext);

        String strValues = ResourceUtils.getString(StringResources.DzLabelEditor_contentType_values_manual)
                + ";" + ResourceUtils.getString(StringResources.DzLabelEditor_contentType_values_degress)
                + ";" + ResourceUtils.getString(StringResources.DzLabelEditor_dataFile_prop_name);
        menuItem = new SeparateValueItem(StringResources.DzLabelEditor_contentType_prop_name, 0, strValues) {

            @Override
            protected void onValueChanged(View vw, int oldPosition, int position, IOSStyleView.OnChangeType onChangeType) {
                // Position is used as an ordinal: with the three labels, position 2 gives
                // values()[2].
                ContentControl.ContentType contentType = ContentControl.ContentType.values()[position];

                List<ContentControl> controls = ContentTypeProperty.this.findControls(ContentControl.class);
                // With no content controls in the selection the change is dropped, and the segment
                // is left where the user moved it.
                if(controls != null && !controls.isEmpty()) {
                    if(contentType == ContentControl.ContentType.Excel) {
                        DataColumnMenu.showColumnPicker(activity, ContentTypeProperty.this, vw, new GlobalManager2.SelectListener() {
                            @Override
                            public void onCancel(Object selCookie) {
                                // Cancelling the picker moves the segment back to the type the
                                // control still has.
                                ContentTypeProperty.this.refresh(0);
                            }

                            @Override
                            public void onSelected(Object selCookie, Object selectObject) {
                                // Excel is applied with UIClick as the change type, whatever
                                // change type the segment reported.
                                ContentTypeProperty.this.applyContentType(controls, ContentControl.ContentType.Excel, IOSStyleView.OnChangeType.UIClick);
                            }
                        });
                    } else {
                        ContentTypeProperty.this.applyContentType(controls, contentType, onChangeType);
                    }
                }
            }
        };
    }

    @Override
    public void refresh(int flag) {
        ContentControl control = findControl(ContentControl.class);

        ((SeparateValueItem) menuItem).setSelectedIndex(control.getContentType().ordinal());
    }

    protected void applyContentType(List<ContentControl> controls, ContentControl.ContentType contentType, IOSStyleView.OnChangeType onChangeType) {
        for(ContentControl control : controls) {
            // Degree on a control whose content is empty or fails isDegreeValid only shows a
            // warning toast; the type is still set on the next line.
            if(contentType == ContentControl.ContentType.Degree
                    && (TextUtils.isEmpty(control.getContent())
                            || !control.isDegreeValid())) {
                ToastUtils.show(ResourceUtils.getString(StringResources.wd_content_cant_degree));
            }
            control.setContentType(contentType);
        }
    }
}
