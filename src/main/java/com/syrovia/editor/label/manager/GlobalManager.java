package com.syrovia.editor.label.manager;

import com.syrovia.editor.label.manager.global.IFontManager;
import com.syrovia.editor.label.manager.global.ILabelNameManager;
import com.syrovia.manager.IGlobalManager;

public interface GlobalManager extends IGlobalManager, ILabelNameManager, IFontManager {

	/**
	 * Result callback for asynchronous choices; exactly one of onOk or onCancel is expected per
	 * request.
	 */
	interface OnSelectionListener {
		/**
		 * Called when the selection change action is completed sucessful.
		 *
		 * @param owner   Which control occur the selection change action.
		 * @param newItem The selected value or index.
		 */
		void onOk(Object owner, Object newItem);

		/**
		 * Called when the selection change action is canceled.
		 *
		 * @param owner Which control occur the selection change action.
		 */
		void onCancel(Object owner);
	}

	/**
	 * Scan result callback; only success is reported, with no cancel path.
	 */
	interface OnScannerListener {
		/**
		 * Callback when scan successful.
		 *
		 * @param text
		 */
		void onOk(Object text);
	}
}
