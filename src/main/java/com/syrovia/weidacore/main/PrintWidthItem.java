/*
 * Menu row that shows the label width in millimetres and edits it through a number dialog. A
 * confirmed value is clamped to 5..1000 and set on the label. The same value is set as the logical
 * width of the label's first child image, which loadLabelConfig sized from the label width.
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

class PrintWidthItem extends ValueItem {
    final PrintPDFActivity activity;
    PrintWidthItem(PrintPDFActivity activity, Object icon, Object title, Object value, boolean showCursor) {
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
        // The hint shows the same 5..1000 range that the clamp below enforces.
        new InputDialog(ResourceUtils.getString(StringIds.wdvc_printer_print_width),  EditorLength.rangeHint(5, 1000),"" + value, true, (t, i) -> {
            // Input that fails to parse keeps the current width.
            float width = activity.labelControl.getWidth();
            try {
                width = FloatConfigValue.parse(t).value;
                // Only a successful parse reaches this clamp: 3 becomes 5 and 1200 becomes 1000.
                width = Math.min(Math.max(5, width), 1000);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            setValue(width);
            activity.labelControl.setLabelWidth(width);
            ((ImageControl)activity.labelControl.getChildren2().getItems().get(0)).setLogicalWidth(width);
        }).show(activity.getSupportFragmentManager(), "InputDialog");
    }
}
