package com.syrovia.editor.label.manager.global;

import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.manager.GlobalManager;
import com.syrovia.editor.label.manager.Manager;

/**
 * Lets the user choose a logo for a logo control; the choice is reported to the callback.
 */
public interface ILogoManager extends Manager {

	/**
	 * The chosen logo arrives later through callback, not through the return value.
	 */
	boolean selectLogo(BaseControl owner, GlobalManager.OnSelectionListener callback);

}
