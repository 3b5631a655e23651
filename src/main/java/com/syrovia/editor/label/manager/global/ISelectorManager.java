/*
 * Declares the selection dialogs the editor can open for a control: free content input, input
 * type, barcode type, generic item lists and images, plus menu item clicks. Most take a title, the
 * items, the current index and an OnSelectionListener that receives the outcome.
 */
package com.syrovia.editor.label.manager.global;

import android.net.Uri;

import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.manager.GlobalManager;
import com.syrovia.editor.label.manager.Manager;

public interface ISelectorManager extends Manager {
	/**
	 * 输入内容
	 **/
	boolean inputContent(BaseControl owner, Object title, Iterable<?> valuesObj, int oldIndex, GlobalManager.OnSelectionListener callback);

	boolean selectContentInputType(BaseControl owner, Object title, Iterable<?> items, int oldIndex, GlobalManager.OnSelectionListener callback);

	/**
	 * 用户点击了菜单项
	 **/
	boolean onItemClick(int id, Object param);

	/**
	 * 选择条码类型
	 **/
	boolean selectBarcodeType(BaseControl owner, Object title, Iterable<?> valuesObj, int oldIndex, GlobalManager.OnSelectionListener callback);

	/**
	 * 选择项
	 **/
	boolean selectIterable(BaseControl owner, Object title, Iterable<?> items, int defaultIndex, GlobalManager.OnSelectionListener callback);

	/**
	 * 根据uri选择图像
	 **/
	void selectItemImage(BaseControl owner, Uri uri);

	boolean selectItemBase(BaseControl owner, Object title, Iterable<?> items, int defaultIndex, GlobalManager.OnSelectionListener callback);

}
