/*
 * Declares a scan request for a control, whose result text arrives through an OnScannerListener.
 */
package com.syrovia.editor.label.manager.global;

import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.manager.GlobalManager;
import com.syrovia.editor.label.manager.Manager;

public interface IScannerManager extends Manager {

	boolean scan(BaseControl owner, GlobalManager.OnScannerListener callback);

}
