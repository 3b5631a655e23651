/*
 * Base for AI recognition settings applied to a label: insertType chooses between rewriting
 * existing content and adding new controls, and bitmapWidth and bitmapHeight give the size of the
 * recognized image for scaling coordinates. autoInsertControl does nothing for a null label and
 * otherwise dispatches to one of two hooks that are empty here and are filled in by subclasses. A
 * private recursive check reports whether a control tree holds any content control.
 */
package com.syrovia.weidacore.data;

import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.ContainerControl;
import com.syrovia.editor.label.control.ContentControl;
import com.syrovia.editor.label.control.LabelControl;

import java.util.List;

public class AIParams {
    public int insertType;
    public float bitmapWidth;
    public float bitmapHeight;

    public AIParams() {
    }

    public void autoInsertControl(LabelControl labelControl) {
        if (labelControl == null) {
            return;
        }
        // A type of 0 selects rewriting existing content; every other value selects inserting new
        // controls.
        if (insertType == 0) {
            changeContent(labelControl);
        } else {
            insertNewControl(labelControl);
        }
    }

    public void changeContent(LabelControl labelControl) {

    }

    public void insertNewControl(LabelControl labelControl) {

    }

    /**
     * Depth-first search that returns true at the first ContentControl found; a null control, a
     * container with a null or empty child list, or a non-content leaf gives false.
     */
    private boolean hasContentControl(BaseControl control) {
        if (control == null) {
            return false;
        }
        if (control instanceof ContainerControl) {
            ContainerControl containerControl = (ContainerControl) control;
            ContainerControl.ChildList dzChildren = containerControl.getChildren2();
            if (dzChildren == null) {
                return false;
            }
            List<Object> baseControls = dzChildren.getItems();
            if (baseControls == null || baseControls.size() == 0) {
                return false;
            }
            for (BaseControl baseControl : (List<BaseControl>) (List) baseControls) {
                boolean b = hasContentControl(baseControl);
                if (b) {
                    return b;
                }
            }
            return false;
        } else {
            return control instanceof ContentControl;
        }
    }
}
