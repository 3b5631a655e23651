/*
 * Contract deciding whether a control is accepted, given a selection listener.
 */
package app.editor.actions;

import app.storage.GlobalManager2;

import com.syrovia.editor.label.control.BaseControl;

public interface ControlFilter {
    boolean accept(BaseControl control, GlobalManager2.SelectListener listener);
}
