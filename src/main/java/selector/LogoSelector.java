package selector;

import com.syrovia.editor.label.control.BaseControl;

import app.storage.GlobalManager2;

/**
 * Lets the user choose a logo for a logo control; the choice is reported to the listener.
 */
public interface LogoSelector {
    /**
     * The chosen logo arrives through listener, not through the return value.
     */
    boolean selectLogo(BaseControl logoControl, GlobalManager2.SelectListener listener);
}
