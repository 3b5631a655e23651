package com.syrovia.editor.label.manager.global;

import com.syrovia.editor.label.manager.Manager;

/**
 *<b>功能说明：</b> 表格相关管理  <br/>
 */
public interface ITableManager extends Manager {

	/**
	 * 表格设置
	 *
	 * @param type
	 */
	void tableSetting(int type);

	/**
	 * 表格内容合并拆分
	 */
	void changeCellType();
}
