package com.syrovia.editor;

import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.editor.label.manager.LabelViewSettings;

import org.robolectric.shadows.ShadowLooper;

/** Builds an empty label the way the editor does (single selection settings, then LabelControl). */
final class LabelTestSupport {
    private LabelTestSupport() {
    }

    static LabelControl newLabel(float widthMm, float heightMm) {
        // No parent, with single-selection settings; width and height are in millimetres and are
        // set after creation.
        LabelControl label = LabelControl.create(null, new LabelViewSettings(true));
        label.setLabelWidth(widthMm);
        label.setLabelHeight(heightMm);
        return label;
    }

    static void idle() {
        // Delayed tasks run too, so posted work scheduled for later finishes before the next
        // assertion.
        ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
    }
}
