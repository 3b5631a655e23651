package com.syrovia.editor.label.manager.global;

import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.manager.GlobalManager;
import com.syrovia.editor.label.manager.Manager;

/**
 * Lets the user choose a picture for a control (image content, label background); the choice is
 * reported to the callback.
 */
public interface IBitmapManager extends Manager {

	/**
	 * The chosen picture arrives later through callback, not through the return value.
	 */
	boolean selectBitmap(BaseControl owner, GlobalManager.OnSelectionListener callback);

}
