package editor.base;

import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.LabelControl;


import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One section of a property menu: the selected controls it edits, the menu items built into it,
 * and its title and footer.
 */
public class PropertyContext {
    public final List<ControlMenuItem> items = new ArrayList<ControlMenuItem>();
    public final List<Object> controls;
    /** The primary (first) selected control. */
    public final BaseControl control;
    public Object title;
    public Object footer;

    public PropertyContext(List<?> controls) {
        // Copied, so later changes to the caller's list do not affect this section. An empty list
        // throws IndexOutOfBoundsException, and the first element must be a BaseControl.
        this.controls = new ArrayList<Object>(controls);
        this.control = (BaseControl) this.controls.get(0);
    }

    public PropertyContext(BaseControl control) {
        this(Collections.singletonList(control));
    }

    public BaseControl getControl() {
        return control;
    }

    /**
     * The label the controls belong to.
     */
    public LabelControl getDocument() {
        return (LabelControl) control.getDocument();
    }

    /**
     * Lets every item read its value back from the controls.
     */
    public void refresh(int flag) {
        // Refreshes items in the order they were created.
        for (ControlMenuItem item : items) {
            item.refresh(flag);
        }
    }
}
