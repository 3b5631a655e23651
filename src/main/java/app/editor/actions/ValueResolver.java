package app.editor.actions;

import app.storage.GlobalManager2;

import com.syrovia.editor.label.control.BaseControl;

public interface ValueResolver {
    /**
     * The resolved text is delivered to callback, not returned.
     */
    boolean resolveValue(BaseControl control, GlobalManager2.Consumer callback);
}
