package com.syrovia.editor.label.manager.global;

import android.graphics.Typeface;

import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.manager.GlobalManager;
import com.syrovia.editor.label.manager.Manager;

/**
 * Font selection and lookup for controls.
 */
public interface IFontManager extends Manager {

	/**
	 * 选择字体
	 *
	 * @param owner
	 * @param fontName
	 * @param callback
	 * @return
	 */
	boolean selectFont(BaseControl owner, String fontName, GlobalManager.OnSelectionListener callback);

	/**
	 * 选择字体高度
	 *
	 * @param owner
	 * @param callback
	 * @return
	 */
	boolean selectFontHeight(BaseControl owner, GlobalManager.OnSelectionListener callback);

	/**
	 * 获取指定的字体
	 *
	 * @param owner
	 * @param fontName
	 * @return
	 */
	Typeface getFontTypeface(BaseControl owner, String fontName);
}
