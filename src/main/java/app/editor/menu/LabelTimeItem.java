/*
 * Menu row that shows and changes the time format of a label's DateTimeControls. Each pattern in
 * DateTimeControl.timeFormats is rendered with the current time through localizeValues, and entry
 * 0 is relabelled as the hide option. The list is shown in a column selector that starts at the
 * control's current format. Picking an entry writes that pattern, or an empty one for entry 0, to
 * every DateTimeControl in getControls; refresh repeats the lookup to show the current choice.
 */
package app.editor.menu;

import android.text.TextUtils;
import android.view.View;

import editor.base.PropertyContext;
import app.res.StringResources;
import app.storage.GlobalManager2;

import com.syrovia.common.DzArrayList;
import com.syrovia.common.DzTime;
import com.syrovia.common.IntValue;
import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.DateTimeControl;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.menu.ValueItem;

import java.util.ArrayList;
import java.util.List;

public class LabelTimeItem extends editor.base.ControlMenuItem {

    public LabelTimeItem(PropertyContext propertyContext) {
        super(propertyContext);
        menuItem = new ValueItem(null, StringResources.DzLabelEditor_label_time_display, null, true) {
            @Override
            public void onClick(View v) {
                List<String> onlyFormatList = DzArrayList.toList(DateTimeControl.timeFormats);
                // indexOf returns -1 when the control's format is not in the list, and that index
                // is passed to the selector unchanged.
                int curFormatIdx = onlyFormatList.indexOf(LabelTimeItem.this.findControl(DateTimeControl.class).getTimeFormat());
                List<String> displayFormatList = localizeValues(onlyFormatList);
                // Entry 0 becomes the hide label whatever its pattern renders to.
                displayFormatList.set(0, ResourceUtils.getString(StringResources.DzLabelEditor_label_hide));
                LabelTimeItem.this.getControl().getEditorSettings().selectColumn(LabelTimeItem.this.getControl(), StringResources.DzLabelEditor_label_time_display, displayFormatList, curFormatIdx, new GlobalManager2.SelectListener() {
                    @Override
                    public void onCancel(Object opt) {
                    }

                    @Override
                    public void onSelected(Object opt, Object idx) {
                        IntValue intValue = IntValue.parseValue(idx);
                        if (intValue != null) {
                            int index = intValue.value;
                            // A negative index from the selector leaves all formats unchanged.
                            if (index >= 0) {
                                // The first entry means "hide", stored as an empty format
                                String str = index == 0 ? "" : DateTimeControl.timeFormats[index];
                                for (BaseControl baseControl : LabelTimeItem.this.getControls()) {
                                    if (baseControl instanceof DateTimeControl) {
                                        ((DateTimeControl) baseControl).setTimeFormat(str);
                                    }
                                }
                            }
                        }
                    }
                });
            }
        };
    }

    /**
     * Turns each pattern into the current time formatted with it, keeping list order so display
     * indexes match timeFormats indexes. A pattern that renders empty shows the hide label, and a
     * null list returns null.
     */
    private List<String> localizeValues(List<String> value) {
        if (value == null) {
            return null;
        }
        List<String> valueList = new ArrayList<>();
        for (String v : value) {
            v = DzTime.getCurrentTimeWithPattern(v);
            if (TextUtils.isEmpty(v)) {
                v = ResourceUtils.getString(StringResources.DzLabelEditor_label_hide);
            }
            valueList.add(v);
        }
        return valueList;
    }

    @Override
    public void refresh(int flag) {
        List<String> onlyFormatList = DzArrayList.toList(DateTimeControl.timeFormats);
        int curFormatIdx = onlyFormatList.indexOf(findControl(DateTimeControl.class).getTimeFormat());
        List<String> displayFormatList = localizeValues(onlyFormatList);
        displayFormatList.set(0, ResourceUtils.getString(StringResources.DzLabelEditor_label_hide));

        // Only a format found in timeFormats updates the shown value; otherwise the row keeps its
        // previous text.
        boolean bValueIndex = curFormatIdx >= 0 && curFormatIdx < displayFormatList.size();
        if (bValueIndex) {
            String curFormat = displayFormatList.get(curFormatIdx);
            ((ValueItem)menuItem).setValue(curFormat);
        }
    }
}
