/*
 * Combines the selector, content, label data, bitmap, logo, scanner and table manager interfaces
 * into one type, so a single editor object can serve all of those roles.
 */
package com.syrovia.editor.label.manager;

import com.syrovia.editor.label.manager.global.IBitmapManager;
import com.syrovia.editor.label.manager.global.IContentManager;
import com.syrovia.editor.label.manager.global.ILabelDataManager;
import com.syrovia.editor.label.manager.global.ILogoManager;
import com.syrovia.editor.label.manager.global.IScannerManager;
import com.syrovia.editor.label.manager.global.ISelectorManager;
import com.syrovia.editor.label.manager.global.ITableManager;

public interface EditorManager
		extends ISelectorManager, IContentManager, ILabelDataManager, IBitmapManager, ILogoManager, IScannerManager, ITableManager {
}
