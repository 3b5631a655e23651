/*
 * Presents the time-format choice for date/time label elements as a row that opens a single-column
 * picker. The entries are the patterns in DateTimeControl.timeFormats, each rendered against the
 * current time, with entry 0 replaced by the hide label in both the picker and the row. A picked
 * index is turned back into a pattern and set on every DateTimeControl among getControls().
 * onPropertyChanged finds the owner's current pattern by index, so the array order links the
 * stored value to the row text.
 */
package com.syrovia.weidabase.prop.date;

import android.view.View;

import com.syrovia.common.DzArrayList;
import com.syrovia.common.DzInteger;
import com.syrovia.common.DzTime;
import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.DateTimeControl;
import com.syrovia.editor.label.manager.GlobalManager;
import app.storage.GlobalManager2;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.menu.ItemCommonView;
import com.syrovia.weidabase.R;
import com.syrovia.weidabase.prop.PropertyGroup;
import com.syrovia.weidabase.prop.PropertyItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 时间格式控制
 */
public class PTimeFormat extends PropertyItem {

    public PTimeFormat(PropertyGroup owner) {
        super(owner);
        mItemBase = new ItemCommonView(null, R.string.DzLabelEditor_label_time_display, null, true) {

            @Override
            public void onClick(View view) {
                List<String> items = DzArrayList.toList(DateTimeControl.timeFormats);
                // The lookup uses raw patterns, so an unlisted format gives -1, and that index is
                // handed to the picker unchanged.
                int selectedItem = items.indexOf(getOwner(DateTimeControl.class).getTimeFormat());
                List<String> shownItems = getShownFormats(items);
                // timeFormats must have at least one entry for set(0); the rendered text of entry
                // 0 is replaced.
                shownItems.set(0, ResourceUtils.getString(R.string.DzLabelEditor_label_hide));
                getOwner().getEditorSettings().selectColumn(getOwner(), R.string.DzLabelEditor_label_time_display, shownItems,
                        selectedItem, new GlobalManager2.SelectListener() {
                            @Override
                            public void onSelected(Object source, Object item) {
                                DzInteger index = DzInteger.parse(item);
                                if ((index == null) || (index.value < 0))
                                    return;

                                // Picking entry 0 stores the empty format rather than
                                // timeFormats[0]; other indexes select the pattern at the same
                                // position as the shown list.
                                String timeFormat = (index.value == 0) ? "" : DateTimeControl.timeFormats[index.value];
                                for (BaseControl hElement : getControls()) {
                                    if (hElement instanceof DateTimeControl) {
                                        ((DateTimeControl) hElement).setTimeFormat(timeFormat);
                                    }
                                }
                            }

                            @Override
                            public void onCancel(Object source) {
                            }
                        });
            }

        };
    }

    @Override
    public void onPropertyChanged(int index) {
        List<String> items = DzArrayList.toList(DateTimeControl.timeFormats);
        int selectedItem = items.indexOf(getOwner(DateTimeControl.class).getTimeFormat());
        // Entry 0 becomes "hide" after rendering, so the row text matches the list shown on
        // click.
        items = getShownFormats(items);
        items.set(0, ResourceUtils.getString(R.string.DzLabelEditor_label_hide));
        // A format that is not in the array, such as an empty string when no entry is empty,
        // leaves the row text unchanged.
        if ((selectedItem < 0) || (selectedItem >= items.size()))
            return;

        String item = items.get(selectedItem);
        ((ItemCommonView) mItemBase).setValue(item);
    }

    private List<String> getShownFormats(List<String> items) {
        if (items == null)
            return null;

        List<String> result = new ArrayList<>();
        for (String item : items) {
            // Each pattern is shown as the current time formatted with it, not as the pattern
            // itself.
            item = DzTime.getCurrentTimeWithPattern(item);
            result.add(item);
        }

        return result;
    }

}
