/*
 * Menu row that shows the label height in millimetres and edits it through a number dialog. A
 * confirmed value is clamped to 5..1000 and applied to the label. The same value is applied as the
 * size of the label's first child image, matching how loadLabelConfig sized that image from the
 * label height.
 */
package com.syrovia.weidacore.main;

import android.view.View;

import com.syrovia.common.FloatConfigValue;
import com.syrovia.editor.label.control.ImageControl;
import com.syrovia.editor.label.utils.EditorLength;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.dialog.InputDialog;
import com.syrovia.view.menu.ValueItem;

import app.resources2.StringIds;

class PrintHeightItem extends ValueItem {
    final PrintPDFActivity activity;
    PrintHeightItem(PrintPDFActivity activity, Object icon, Object title, Object value, boolean showCursor) {
        super(icon, title, value, showCursor);
        this.activity = activity;
    }

    @Override
    protected Object getValue() {
        // Formats the stored raw value as a millimetre string through EditorLength.
        return new EditorLength(value).toNormalMmString();
    }

    @Override
    public void onClick(View view) {
        new InputDialog(ResourceUtils.getString(StringIds.wdvc_printer_print_height),  null,"" + value, true, (t, i) -> {
            // Input that fails to parse keeps the current height.
            float height = activity.labelControl.getHeight();
            try {
                height = FloatConfigValue.parse(t).value;
                // Only a successful parse reaches this clamp: 2 becomes 5 and 1500 becomes 1000.
                height = Math.min(Math.max(5, height), 1000);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            setValue(height);
            activity.labelControl.setLabelHeight(height);
            ((ImageControl)activity.labelControl.getChildren2().getItems().get(0)).setSize(height);
        }).show(activity.getSupportFragmentManager(), "InputDialog");
    }
}
