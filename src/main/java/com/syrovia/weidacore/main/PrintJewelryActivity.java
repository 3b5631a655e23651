/*
 * Jewelry label print screen that keeps PrintCableActivity's behaviour but replaces the content
 * rows with one editable row per content control. launch stores the file path and model name in
 * BasePrintActivity's static fields before starting the activity. Each row shows the control's
 * content id and display text; tapping it opens an input dialog whose result is written to both
 * the control and the row.
 */
package com.syrovia.weidacore.main;

import android.content.Context;
import android.view.View;

import com.syrovia.editor.label.control.ContentControl;
import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.view.DzActivity;
import com.syrovia.view.dialog.InputDialog;
import com.syrovia.view.menu.ItemsBuilder;
import com.syrovia.view.menu.ValueItem;

public class PrintJewelryActivity extends PrintCableActivity {
    public static void launch(Context context, String modelName, String filePath, DzActivity.ActivityCallback callback) {
        BasePrintActivity.overrideLabelPath = filePath;
        BasePrintActivity.defaultLabelPath = modelName;
        DzActivity.launchActivity(PrintJewelryActivity.class, context, callback);
    }

    @Override
    protected void addContentItems(final ItemsBuilder items) {
        // With no controls, no content group is added.
        if (contentControls == null || contentControls.isEmpty()) {
            return;
        }

        items.beginGroup();
        for (final ContentControl contentControl : (Iterable<ContentControl>) contentControls) {
            final String contentId = contentControl.getContentId();
            // The dialog opens with the control's current content, including later edits.
            final String content = contentControl.getDisplayContent();
            items.addItem(new ValueItem(null, contentId, content, true) {
                @Override
                public void onClick(View view) {
                    new InputDialog(contentId, null, contentControl.getDisplayContent(), false, (input, ignored) -> {
                        contentControl.setContent(input);
                        // Updates the row text to match what was stored in the control.
                        setValue(input);
                    }).show(getSupportFragmentManager(), "InputDialog");
                }
            });
        }
        items.endGroup();
    }

    @Override
    protected LabelControl.LabelType getLabelType() {
        return LabelControl.LabelType.Jewelry;
    }
}
