/*
 * Binds the selected content controls to a column of the document's data file. The row text
 * prefers the header name of the bound column when a sheet is loaded. A row tap opens
 * HeaderColumnPicker when the document has a data source, and otherwise a free-text dialog for the
 * column name. The icon opens a sheet list through the editor settings. The static onClick repeats
 * the row-tap flow for callers such as PContentType and reports the outcome to an
 * OnSelectionListener. In every path, results are written to all selected ContentControls.
 */
package com.syrovia.weidabase.prop.content;

import android.text.TextUtils;
import android.view.View;

import com.syrovia.common.DzInteger;
import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.ContentControl;
import com.syrovia.editor.label.control.ImageControl;
import com.syrovia.editor.label.manager.GlobalManager;
import app.editor.actions.HeaderColumnPicker;
import app.storage.Controller;
import app.storage.GlobalManager2;
import com.syrovia.editor.label.manager.global.ILabelDataManager;
import com.syrovia.editor.label.manager.global.ISelectorManager;
import com.syrovia.excel.DataInfo;
import com.syrovia.excel.DzExcel;
import com.syrovia.view.CmActivity;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.dialog.InputDialog;
import com.syrovia.weidabase.R;
import com.syrovia.weidabase.prop.PropertyGroup;
import com.syrovia.weidabase.prop.PropertyItem;
import com.syrovia.weidabase.view.ItemIosValueIcon;

import java.util.ArrayList;
import java.util.List;

public class PDataColumn extends PropertyItem {

	/**
	 * Static, so every instance shares the activity from the most recently run constructor.
	 */
	private static CmActivity mActivity;

	public PDataColumn(CmActivity activity, PropertyGroup owner) {
		super(owner);

		mActivity = activity;

		mItemBase = new ItemIosValueIcon(null, R.string.DzLabelEditor_dataColumn_prop_name, null, R.drawable.icon_advanced_column, true) {

			@Override
			protected Object getShownValue() {
				ContentControl owner = PDataColumn.this.getOwner(ContentControl.class);
				String dataFileColumn = owner.getDataColumnName();

				// Without a data source, the stored column name is shown as is.
				if (owner.getDocument().hasDataSource(false)) {
					int column = owner.getDataColumn();
					DataInfo dataInfo = owner.getDocument().getDataInfo();
					// With no sheet loaded, the row shows the column name if it is non-empty, else
					// the column number if it is positive, else nothing. For example, an empty
					// name with column 3 shows "3".
					if (dataInfo == null || dataInfo.mSheet == null) {
						// 如果没有数据文件配置，直接显示数据列名或列序号
						if (!TextUtils.isEmpty(dataFileColumn)) {
							return dataFileColumn;
						} else if (column > 0) {
							return "" + column;
						} else {
							return null;
						}
					}

					// findColumn is treated as 1-based, and 0 or less means not found. For
					// example, headerIndex 2 shows headers.get(1), and a miss falls back to the
					// stored name.
					int headerIndex = owner.getDocument().findColumn(column, dataFileColumn);
					if (headerIndex > 0) {
						// 直接返回表头
						return dataInfo.mSheet.headers.get(headerIndex - 1);
					}
					return dataFileColumn;
				} else {
					return dataFileColumn;
				}
			}

			@Override
			protected void onIconClick() {
				DataInfo currentInfo = PDataColumn.this.getOwner(ContentControl.class).getDocument().getDataInfo();
				// The current sheet's ID, or null, is used to preselect it in the list.
				String contentId = currentInfo != null && currentInfo.mSheet != null ? currentInfo.mSheet.sheetId : null;

				Controller helper = PDataColumn.this.getOwner().getEditorSettings();
				BaseControl owner = PDataColumn.this.getOwner();
				// The icon does nothing when there are no editor settings or no owner.
				if (helper == null || owner == null) {
					return;
				}

				List<String> items = new ArrayList<String>();
				List<String> ids = new ArrayList<String>();
				DataInfo dataInfo = owner.getDocument().getDataInfo();
				// The lists are filled only when a sheet is loaded. Without one, the selector
				// still opens with empty lists.
				if (dataInfo != null && dataInfo.mSheet != null) {
					for (DzExcel.DzSheet sheet : dataInfo.mExcel.listSheets) {
						items.add(sheet.sheetName);
						ids.add(sheet.sheetId);
					}
					if (items.isEmpty()) {
						for (DzExcel.DzSheet sheet : dataInfo.mExcel.listSheets) {
							items.add(sheet.sheetName);
							ids.add(sheet.sheetId);
						}
					}
					// A loaded workbook with no sheets aborts the selection.
					if (items.isEmpty()) {
						return;
					}
				}

				// -1 when there is no current sheet or its ID is not listed.
				int idx = ids.indexOf(contentId);

				helper.selectColumn(owner, R.string.DzLabelEditor_dataSheet_prop_name, items, idx, new GlobalManager2.SelectListener() {
					@Override
					public void onSelected(Object sender, Object result) {
						List<BaseControl> controls = PDataColumn.this.getControls();
						if (controls != null && controls.size() > 0) {
							for (BaseControl control : controls) {
								if (control instanceof ContentControl) {
									ContentControl item = (ContentControl) control;
									// The selected result is stored as the data column name on
									// every ContentControl.
									item.setDataColumnName((String) result);
								}
							}
						}
					}

					@Override
					public void onCancel(Object sender) {
					}
				});
			}

			@Override
			public void onClick(View v) {
				final ContentControl owner = PDataColumn.this.getOwner(ContentControl.class);
				final String oldDataFileColumn = owner.getDataColumnName();
				if (owner.getDocument().hasDataSource(false)) {
					// Owners that are an ImageControl are flagged to the picker through isBarCode.
					final boolean isBarCode = owner instanceof ImageControl;

					HeaderColumnPicker.pickDataColumn(owner.getEditorSettings(), owner, isBarCode, owner.getDataValue(), new GlobalManager2.SelectListener() {
						@Override
						public void onSelected(Object sender, Object result) {
							// An Integer result is a 1-based column number. A number within the
							// header count stores both the number and the header name. For
							// example, 2 with headers A, B, C gives column 2 and name "B". A
							// larger number opens a dialog prefilled with the old name.
							if (result instanceof Integer) {
								DzInteger column = DzInteger.parse(result);
								DataInfo sheet = owner.getDocument().getDataInfo();
								if (column != null && column.value <= sheet.mSheet.headers.size()) {
									final String dataFileColumn = sheet.mSheet.headers.get(column.value - 1);

									for (BaseControl control : PDataColumn.this.getControls()) {
										if (control instanceof ContentControl) {
											ContentControl item = (ContentControl) control;
											item.setDataColumn(column.value);
											item.setDataColumnName(dataFileColumn);
										}
									}
								} else if (column != null) {
									new InputDialog(ResourceUtils.getString(R.string.DzLabelEditor_dataColumn_prop_name), null, oldDataFileColumn, false, new InputDialog.OnDialogStringListener() {

										@Override
										public void onOKClick(String result) {
											for (BaseControl control : PDataColumn.this.getControls()) {
												if (control instanceof ContentControl) {
													ContentControl item = (ContentControl) control;
													// A manually entered name clears the stored column
													// number, so the name alone identifies the column.
													item.removeValueOf(ContentControl.dataColumnProperty);
													item.setDataColumnName(result);
												}
											}
										}
									}).show(activity.getSupportFragmentManager(), "InputDialog");
								}
							} else if (result instanceof String) {
								// A String result is stored as the column name, and the column
								// number is left as it was.
								List<BaseControl> controls = PDataColumn.this.getControls();
								if (controls != null && controls.size() > 0) {
									for (BaseControl control : controls) {
										if (control instanceof ContentControl) {
											ContentControl item = (ContentControl) control;
											item.setDataColumnName((String) result);
										}
									}
								}
							}
						}

						@Override
						public void onCancel(Object sender) {
						}
					});
				} else {
					// Without a data source, only manual naming is offered.
					new InputDialog(ResourceUtils.getString(R.string.DzLabelEditor_dataColumn_prop_name), null, oldDataFileColumn, false, new InputDialog.OnDialogStringListener() {

						@Override
						public void onOKClick(String result) {
							for (BaseControl control : PDataColumn.this.getControls()) {
								if (control instanceof ContentControl) {
									ContentControl item = (ContentControl) control;
									item.removeValueOf(ContentControl.dataColumnProperty);
									item.setDataColumnName(result);
								}
							}
						}
					}).show(activity.getSupportFragmentManager(), "InputDialog");
				}
			}
		};
	}

	/**
	 * Runs the same flow as a row tap, but reports to l, which may be null. PContentType relies on
	 * this to commit the Excel type only after a column is chosen and to restore its selector on
	 * cancel.
	 */
	public static void onClick(final CmActivity activity, final PropertyItem owner, View v, final GlobalManager.OnSelectionListener l) {
		final ContentControl item = owner.getOwner(ContentControl.class);
		final String oldDataFileColumn = item.getDataColumnName();
		if (item.getDocument().hasDataSource(false)) {
			final boolean isBarCode = item instanceof ImageControl;

			HeaderColumnPicker.pickDataColumn(item.getEditorSettings(), item, isBarCode, item.getDataValue(), new GlobalManager2.SelectListener() {
				@Override
				public void onSelected(Object sender, Object result) {
					if (result instanceof Integer) {
						DzInteger column = DzInteger.parse(result);
						DataInfo sheet = item.getDocument().getDataInfo();
						if (column != null && column.value <= sheet.mSheet.headers.size()) {
							final String dataFileColumn = sheet.mSheet.headers.get(column.value - 1);

							for (BaseControl control : owner.getControls()) {
								if (control instanceof ContentControl) {
									ContentControl label = (ContentControl) control;
									label.setDataColumn(column.value);
									label.setDataColumnName(dataFileColumn);
								}
							}
						} else if (column != null) {
							new InputDialog(ResourceUtils.getString(R.string.DzLabelEditor_dataColumn_prop_name), null, oldDataFileColumn, false, new InputDialog.OnDialogStringListener() {
								@Override
								public void onOKClick(String result) {
									for (BaseControl control : owner.getControls()) {
										if (control instanceof ContentControl) {
											ContentControl label = (ContentControl) control;
											label.removeValueOf(ContentControl.dataColumnProperty);
											label.setDataColumnName(result);
										}
									}
									// On this path l is called only from the dialog; the
									// selector's onOk below is skipped.
									if (l != null) {
										l.onOk(null, result);
									}
								}
							}).show(activity.getSupportFragmentManager(), "InputDialog");
							return;
						}
					} else if (result instanceof String) {
						List<BaseControl> controls = owner.getControls();
						if (controls != null && controls.size() > 0) {
							for (BaseControl control : controls) {
								if (control instanceof ContentControl) {
									ContentControl label = (ContentControl) control;
									label.setDataColumnName((String) result);
								}
							}
						}
					}
					// Reached for in-range columns, String results and any other result type. l
					// gets the picker's sender and raw result.
					if (l != null) {
						l.onOk(sender, result);
					}
				}

				@Override
				public void onCancel(Object sender) {
					// Cancel is forwarded so the caller can undo its own UI change.
					if (l != null) {
						l.onCancel(sender);
					}
				}
			});
		} else {
			new InputDialog(ResourceUtils.getString(R.string.DzLabelEditor_dataColumn_prop_name), null, oldDataFileColumn, false, new InputDialog.OnDialogStringListener() {
				@Override
				public void onOKClick(String result) {
					for (BaseControl control : owner.getControls()) {
						if (control instanceof ContentControl) {
							ContentControl label = (ContentControl) control;
							label.removeValueOf(ContentControl.dataColumnProperty);
							label.setDataColumnName(result);
						}
					}
					// On the no-data-source path, l gets a null sender and the typed name.
					if (l != null) {
						l.onOk(null, result);
					}
				}
			}).show(activity.getSupportFragmentManager(), "InputDialog");
		}
	}

	/**
	 * refreshView recomputes the row text through getShownValue.
	 */
	@Override
	public void onPropertyChanged(int prop) {
		((ItemIosValueIcon) mItemBase).refreshView();
	}

}
