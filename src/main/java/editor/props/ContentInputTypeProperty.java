/*
 * Lets the user set the input type of content controls from a property menu row. The row's
 * ValueItem shows the current type. A click opens a chooser through the control's editor settings
 * that lists CITText and CITScan. The chosen index is mapped back into that list and applied to
 * every ContentControl in the selection, and refresh reads the type back from the control so the
 * row matches the model.
 */
package editor.props;

import android.view.View;

import app.res.ColorResources;
import app.res.StringResources;

import com.syrovia.common.IntValue;
import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.ContentControl;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.menu.ValueItem;

import editor.base.ControlMenuItem;
import editor.base.PropertyContext;

import app.storage.Controller;

import app.storage.GlobalManager2;

import java.util.ArrayList;
import java.util.List;

public class ContentInputTypeProperty extends ControlMenuItem {

    public ContentInputTypeProperty(PropertyContext propertyContext) {
        super(propertyContext);

        menuItem = new ValueItem(null, StringResources.DzLabelEditor_content_prop_input_type, null, true) {
            @Override
            public int getValueColor() {
                return ResourceUtils.getColor(ColorResources.DZ_ORANGE_COLOR);
            }

            @Override
            protected Object getValue() {
                // Both listed types are shown as a fixed string literal instead of the enum; any
                // other value falls back to the inherited display.
                ContentControl.ContentInputType value = (ContentControl.ContentInputType) this.value;
                if(value == ContentControl.ContentInputType.CITText)
                    return "";
                if(value == ContentControl.ContentInputType.CITScan)
                    return  "";
                return super.getValue();
            }

            public ContentControl.ContentInputType getContentInputType() {
                return (ContentControl.ContentInputType) value;
            }

            @Override
            public void onClick(View vw) {
                // The list order defines the indexes the chooser works with: CITText is 0 and
                // CITScan is 1, so reordering it changes which type an index means.
                List<ContentControl.ContentInputType> values = new ArrayList<>();
                values.add(ContentControl.ContentInputType.CITText);
                values.add(ContentControl.ContentInputType.CITScan);

                Controller controller = ContentInputTypeProperty.this.getControl().getEditorSettings();
                // indexOf gives -1 when the current type is not in the list, and that value is
                // passed on as the preselected position.
                int value = values.indexOf(getContentInputType());
                controller.selectImageColumn(ContentInputTypeProperty.this.getControl()
                        , StringResources.DzLabelEditor_content_prop_input_type
                        ,values
                        , value
                        , new GlobalManager2.SelectListener() {
                    @Override
                    public void onCancel(Object selectedCookie) {
                    }

                    @Override
                    public void onSelected(Object selectedCookie, Object selectedObject) {
                        // The selection arrives as an untyped object and is parsed into an index.
                        // A failed parse or an index outside 0..1 is ignored; a selection of 1
                        // applies CITScan.
                        IntValue index = IntValue.parseValue(selectedObject);
                        if(index != null && index.value >= 0 && index.value < values.size()) {
                            ContentControl.ContentInputType inputType = values.get(index.value);

                            // Only selected controls that are ContentControl get the new type;
                            // other control kinds are skipped.
                            for(BaseControl control : ContentInputTypeProperty.this.getControls()) {
                                if(control instanceof ContentControl)
                                    ((ContentControl) control).setContentInputType(inputType);
                            }
                        }
                    }
                });
            }
        };
    }

    @Override
    public void refresh(int flag) {
        ((ValueItem) menuItem).setValue(findControl(ContentControl.class).getContentInputType());
    }
}
