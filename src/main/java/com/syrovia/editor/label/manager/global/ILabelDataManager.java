/*
 * Declares data file selection for the label editor and helpers that let the user pick a sheet or
 * a column of the document's bound spreadsheet. Each helper reads the document's DataInfo, builds
 * parallel lists of display names and stored values, hands the names to
 * ISelectorManager.selectIterable with the current value's position as default, and maps the
 * chosen position back to its stored value before calling the caller's listener.
 */
package com.syrovia.editor.label.manager.global;

import com.syrovia.common.DzConfig;
import com.syrovia.common.DzInteger;
import com.syrovia.common.DzString;
import com.syrovia.editor.label.R;
import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.manager.GlobalManager;
import com.syrovia.editor.label.manager.Manager;
import com.syrovia.excel.DataInfo;
import com.syrovia.excel.DzExcel;

import java.util.ArrayList;
import java.util.List;

public interface ILabelDataManager extends Manager {
	/**
	 * 选择数据文件
	 *
	 * @param owner    The current control.
	 * @param oldValue The original value.
	 * @param callback Called when the selection change action is occured.
	 * @return
	 */
	boolean selectDataFile(BaseControl owner, String oldValue, GlobalManager.OnSelectionListener callback);

	class Helper{
		/**
		 * 选择数据表
		 *
		 * @param manager  The manager which is responsible for making data selection.
		 * @param owner    The current control.
		 * @param oldValue The original value, the id of the sheet.
		 * @param callback Called when the selection change action is occured.
		 * @return false if the data sheet list is empty.
		 */
		public static boolean selectDataSheet(ISelectorManager manager, final BaseControl owner, String oldValue, final
		GlobalManager.OnSelectionListener callback) {
			if (manager == null || owner == null) return false;

			DataInfo controlDataInfo = owner.getDocument().getDataInfo();
			if (controlDataInfo == null || controlDataInfo.mSheet == null) return false;

			final List<String> names = new ArrayList<>();
			final List<String> ids = new ArrayList<>();
			for (DzExcel.DzSheet sheet : controlDataInfo.mExcel.listSheets) {
				names.add(sheet.sheetName);
				ids.add(sheet.sheetId);
			}

			if (names.isEmpty())
				for (DzExcel.DzSheet sheet : controlDataInfo.mExcel.listSheets) {
					names.add(sheet.sheetName);
					ids.add(sheet.sheetId);
				}

			if (names.isEmpty()) return false;

			// indexOf passes -1 as the default position when oldValue matches no sheet id.
			return manager.selectIterable(owner, R.string.DzLabelEditor_dataSheet_prop_name, names, ids.indexOf(oldValue), new
					GlobalManager.OnSelectionListener() {

				@Override
				public void onOk(Object control, Object newIndex) {
					// The selector reports a position; it is parsed to an integer and mapped to
					// the sheet id at that position, and a value that does not parse is treated as
					// a cancel.
					DzInteger itemIndex = DzInteger.parse(newIndex);
					if (itemIndex != null) {
						callback.onOk(control, ids.get(itemIndex.value));
					} else {
						callback.onCancel(control);
					}
				}

				@Override
				public void onCancel(Object control) {
					callback.onCancel(control);
				}
			});
		}

		public static boolean selectDataColumn(ISelectorManager manager, final BaseControl owner, boolean imageFilterEnabled, final int dataCol,
		                                       final GlobalManager.OnSelectionListener callback) {
			if (manager == null || owner == null) return false;

			DataInfo controlDataInfo = owner.getDocument().getDataInfo();
			if (controlDataInfo == null || controlDataInfo.mSheet == null) return false;

			final List<String> strings = new ArrayList<>();
			final List<Integer> columns = new ArrayList<>();
			// Data columns are numbered from 1, so header i-1 is column i; with image filtering
			// only columns holding images are listed, and columns with empty headers are skipped.
			for (int i = 1; i <= controlDataInfo.mSheet.headers.size(); i++) {
				if (!imageFilterEnabled || controlDataInfo.mSheet.hasImage(i)) {
					String col = controlDataInfo.mSheet.headers.get(i - 1);
					if (!DzString.isEmpty(col)) {
						strings.add(col);
						columns.add(i);
					}
				}
			}
			// 最后一项为自定义列
			strings.add(DzConfig.getString(R.string.DzLabelEditor_lineSpace_values_custom));
			// The custom entry gets the value one past the last header; for example with 4 headers
			// it is column 5.
			columns.add(controlDataInfo.mSheet.headers.size() + 1);

			if (strings.isEmpty()) return false;

			return manager.selectIterable(owner, R.string.DzLabelEditor_dataColumn_prop_name, strings, columns.indexOf(dataCol), new
					GlobalManager.OnSelectionListener() {

				@Override
				public void onOk(Object control, Object newIndex) {
					// An Integer is a chosen position mapped to its column number, while a String
					// is passed on unchanged as a column name; any other type calls neither
					// callback.
					if (newIndex instanceof Integer) {
						DzInteger itemIndex = DzInteger.parse(newIndex);
						if (itemIndex != null) {

							callback.onOk(control, columns.get(itemIndex.value));
						} else {
							callback.onCancel(control);
						}
					} else if (newIndex instanceof String) {
						String colName = (String) newIndex;
						callback.onOk(control, colName);
					}
				}

				@Override
				public void onCancel(Object control) {
					callback.onCancel(control);
				}
			});
		}
	}
}
