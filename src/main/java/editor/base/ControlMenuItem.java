package editor.base;

import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.view.menu.ItemBase;


import java.util.ArrayList;
import java.util.List;

/**
 * One property row of a control menu: the menu item shown in the list, acting on the controls of
 * its section. Creating an item adds it to the section.
 */
public abstract class ControlMenuItem {
    protected final PropertyContext context;
    protected ItemBase menuItem;

    public ControlMenuItem(PropertyContext context) {
        this.context = context;
        // The item joins context.items before any subclass constructor has run, so items refresh
        // in creation order.
        context.items.add(this);
    }

    public PropertyContext getHolder() {
        return context;
    }

    @SuppressWarnings("unchecked")
    public List<BaseControl> getControls() {
        // An unchecked view of context.controls itself, not a copy. Its elements are not checked
        // to be BaseControl.
        return (List<BaseControl>) (List<?>) context.controls;
    }

    public BaseControl getControl() {
        return context.getControl();
    }

    /**
     * The first selected control of the given type, or null.
     */
    public <T> T findControl(Class<T> type) {
        // Searches in selection order, so when several controls match, the earliest wins.
        for (Object control : context.controls) {
            if (type.isInstance(control)) {
                return type.cast(control);
            }
        }
        return null;
    }

    /**
     * All selected controls of the given type.
     */
    public <T> List<T> findControls(Class<T> type) {
        List<T> list = new ArrayList<T>();
        for (Object control : context.controls) {
            if (type.isInstance(control)) {
                list.add(type.cast(control));
            }
        }
        return list;
    }

    /**
     * The label the controls belong to.
     */
    public LabelControl getDocument() {
        return context.getDocument();
    }

    public ItemBase getMenuItem() {
        return menuItem;
    }

    /**
     * Footer text shown under the section, or null.
     */
    public Object getFooter() {
        // Returns null here; subclasses that want a footer override this.
        return null;
    }

    /**
     * Reads the value shown by the menu item back from the controls.
     */
    public abstract void refresh(int flag);
}
