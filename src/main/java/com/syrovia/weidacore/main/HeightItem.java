/*
 * Menu row for the label height, shown in millimetres. Its dialog reads a length, clamps it, sets
 * the label height, and stretches or shrinks the first child table so the gap below it stays the
 * same. Finally it resizes the preview area through updateZoomLayoutSize.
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

class HeightItem extends ValueItem {

    final PrintCourseActivity activity;

    HeightItem(PrintCourseActivity activity, Object icon, Object title, Object value, boolean hasEndIcon) {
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
        // Same clamp to 5..1000 as the width; a parse failure keeps the current height.
        InputDialog inputDialog = new InputDialog(ResourceUtils.getString(StringIds.wdvc_printer_print_height), null, value + "", true,
                (text, dialog) -> {
                    // Starting from the current height means a parse failure reapplies the
                    // unchanged size below.
                    float height = activity.labelControl.getHeight();
                    try {
                        height = FloatConfigValue.parseLength(text).value;
                        height = Math.min(Math.max(5, height), 1000);
                    } catch (Throwable e) {
                        Log.e("PrintCourseActivity", "Set label height error : " + e);
                    }
                    // The label has not been resized yet, so the height read next is still the old
                    // one.
                    setValue(height);
                    // 更新标签的尺寸
                    float oldHeight = activity.labelControl.getHeight();
                    activity.labelControl.setLabelHeight(height);
                    // The first child of the label is taken to be the course table.
                    BaseControl topControl = (TableControl) activity.labelControl.getChildren2().getItems().get(0);
                    float oldYOffset = topControl.getY(), oldTopHeight = topControl.getLogicalHeight();
                    // Keeps the top offset and the bottom gap: label 50, table y 2 and height 46
                    // leave a gap of 2, so a new height of 80 gives a table height of 80 − 2 − 2 =
                    // 76.
                    float newHeight = height - oldYOffset - (oldHeight - oldYOffset - oldTopHeight);
                    topControl.setSize(newHeight);

                    activity.updateZoomLayoutSize();
                });
        inputDialog.show(activity.getSupportFragmentManager(), "InputDialog");
    }
}
