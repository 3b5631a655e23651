package app.editor.actions;

import app.storage.GlobalManager2;

import com.syrovia.editor.label.control.BaseControl;

public interface ValueClearer {
    /**
     * The outcome reaches the caller through callback rather than through the return value.
     */
    boolean clearValue(BaseControl control, GlobalManager2.SelectListener callback);
}
