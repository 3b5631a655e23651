/*
 * Menu row for the label width, shown in millimetres. Its dialog shows the allowed range, reads a
 * length, clamps it, sets the label width, and widens or narrows the first child table so the gap
 * to its right stays the same. Finally it resizes the preview area through updateZoomLayoutSize,
 * since the preview height depends on the width.
 */
package com.syrovia.weidacore.main;

import android.util.Log;
import android.view.View;

import app.resources2.StringIds;

import com.syrovia.common.FloatConfigValue;
import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.TableControl;
import com.syrovia.editor.label.utils.EditorLength;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.dialog.InputDialog;
import com.syrovia.view.menu.ValueItem;

class WidthItem extends ValueItem {

    final PrintCourseActivity activity;

    WidthItem(PrintCourseActivity activity, Object icon, Object title, Object value, boolean hasEndIcon) {
        super(icon, title, value, hasEndIcon);
        this.activity = activity;
    }

    @Override
    protected Object getValue() {
        // Wraps the stored number in EditorLength to format it as a millimetre string.
        return new EditorLength(this.value).toNormalMmString();
    }

    @Override
    public void onClick(View v) {
        // Input is limited to 5..1000; if parsing fails the current width is kept.
        InputDialog inputDialog = new InputDialog(ResourceUtils.getString(StringIds.wdvc_printer_print_width),
                EditorLength.rangeHint(5, 1000),
                value + "", true,
                (text, dialog) -> {
                    // Starting from the current width means a parse failure reapplies the
                    // unchanged size below.
                    float width = activity.labelControl.getWidth();
                    try {
                        width = FloatConfigValue.parseLength(text).value;
                        width = Math.min(Math.max(5, width), 1000);
                    } catch (Throwable e) {
                        Log.e("PrintCourseActivity", "Set label width error : " + e);
                    }
                    // The label has not been resized yet, so the width read next is still the old
                    // one.
                    setValue(width);
                    // 更新标签的尺寸
                    float oldWidth = activity.labelControl.getWidth();
                    activity.labelControl.setLabelWidth(width);
                    // The first child of the label is taken to be the course table.
                    BaseControl topControl = (TableControl) activity.labelControl.getChildren2().getItems().get(0);
                    float oldXOffset = topControl.getX(), oldTopWidth = topControl.getLogicalWidth();
                    topControl.setX(oldXOffset);
                    // Keeps the left offset and the right gap: label 70, table x 3 and width 64
                    // leave a gap of 3, so a new width of 100 gives a table width of 100 − 3 − 3 =
                    // 94.
                    float newWidth = width - oldXOffset - (oldWidth - oldXOffset - oldTopWidth);
                    topControl.setLogicalWidth(newWidth);
                    activity.updateZoomLayoutSize();
                });
        inputDialog.show(activity.getSupportFragmentManager(), "InputDialog");
    }
}
