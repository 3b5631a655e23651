package com.syrovia.editor.label.manager;

import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.data.MirrorInfo;
import com.syrovia.excel.DataInfo;

import java.util.Map;

/**
 * Per-label document context that controls query for data sheets, temp files, page info and layout
 * state.
 */
public interface RootContainer extends Manager{

	/**
	 * Called when environment settings change, so dependent state can be refreshed.
	 */
	void onEnvironmentChanged();

	EnvironmentManager getEnvironmentManager();

	SelectionManager getSelectionManager();

	/**
	 * 获取主容器
	 *
	 * @return
	 */
	BaseControl getRootControl();

	/**
	 * 返回表格数据
	 *
	 * @return
	 */
	DataInfo getDataSheet();

	/**
	 * @param sampleData
	 * @return
	 */
	String getShownDataColumnNameString(String sampleData);

	/**
	 * 获取真实的值。
	 *
	 * @param dataCol
	 * @param sampleData
	 * @return
	 */
	String getShownText(int dataCol, String sampleData, int width, int height);

	/**
	 * 获取显示的图像
	 *
	 * @param dataCol
	 * @param sampleData
	 * @return
	 */
	Object getShownImage(int dataCol, String sampleData);

	/**
	 * 通过名称获取列号
	 *
	 * @param index
	 * @param samleData
	 * @return
	 */
	int getDataColumn(int index, String samleData);

	/**
	 * 获取临时文件，返回绝对路径
	 *
	 * @param fileName
	 * @return
	 */
	String getTempFile(String fileName);

	/**
	 * 删除临时文件
	 */
	void deleteTempFiles();

	/**
	 * 是否有数据文件
	 *
	 * @param update
	 * @return
	 */
	boolean hasDataFile(boolean update);

	/**
	 * 获取对称信息
	 *
	 * @return
	 */
	MirrorInfo getMirrorInfo();

	/**
	 * 获取当前文件路径
	 *
	 * @return
	 */
	String getFilePath();


	/**
	 * 获取当前的名称(无扩展名)
	 *
	 * @return
	 */
	String getFileName();

	/**
	 * 刷新页面信息，通知界面上的控件更新页面信息
	 */
	void refreshPageInfo();

	/**
	 * 锁定排版
	 *
	 * @return
	 */
	boolean getLockMovement();

	/**
	 * 是否有数据
	 *
	 * @return
	 */
	boolean hasDataValues();

	/**
	 * Fills resultDataNames with the data names used by control for the given sheet; the map is an
	 * output argument supplied by the caller.
	 */
	void collectDataNames(BaseControl control, int sheetIndex, String sheetName, Map<String, BaseControl.UsedDataNameInfo> resultDataNames);
}
