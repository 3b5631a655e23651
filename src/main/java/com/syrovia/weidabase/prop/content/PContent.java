/*
 * Builds the content row of the property panel: a value row with a scan icon that shows the
 * selected control's content and can fill it from a scan. Tapping the row hands the selected
 * controls to TextApplier.SelectionActions. Tapping the icon asks the editor settings to resolve a
 * value, then writes any scanned text into every selected ContentControl. onPropertyChanged picks
 * which text the row shows from the content type and whether the document has a data source.
 */
package com.syrovia.weidabase.prop.content;

import android.view.View;

import app.res3.ScanHelper;
import com.syrovia.common.DzString;
import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.ContentControl;
import app.editor.actions.TextApplier;
import com.syrovia.weidabase.R;
import com.syrovia.weidabase.prop.PropertyGroup;
import com.syrovia.weidabase.prop.PropertyItem;
import com.syrovia.weidabase.view.ItemIosValueIcon;

public class PContent extends PropertyItem {

	public PContent(PropertyGroup owner) {
		super(owner);

		mItemBase = new ItemIosValueIcon(null, R.string.wd_content_prop_name, null, R.drawable.icon_action_scan, true) {

			@Override
			public void onClick(View v) {
				// Every selected control is passed through the raw Iterable cast, including
				// controls that are not ContentControls.
				TextApplier.SelectionActions.applyToControls((Iterable) PContent.this.getControls());
			}

			@Override
			protected void onIconClick() {
				PContent.this.getOwner().getEditorSettings().resolveValue(PContent.this.getOwner(), result -> {
					// Only a ScanHelper.ScanResult is applied. Any other result type leaves the
					// content of every control unchanged.
					if (result instanceof ScanHelper.ScanResult) {
						ScanHelper.ScanResult res = (ScanHelper.ScanResult) result;
						for (BaseControl control : PContent.this.getControls()) {
							if (control instanceof ContentControl) {
								ContentControl item = (ContentControl) control;
								item.setContent(res.text);
							}
						}
					}
				});
			}

		};
	}

	@Override
	public void onPropertyChanged(int prop) {
		ContentControl item = getOwner(ContentControl.class);
		// Excel-bound content shows getDisplayContent when the document has a data source.
		// Otherwise it shows getDisplayContent only if the column name holds a "value=" marker in
		// one of three bracket styles, and falls back to the raw content.
		if (item.getContentType() == ContentControl.ContentType.Excel) {
			String dataFileColumn = item.getDataColumnName();
			if (item.getDocument().hasDataSource(false)) {
				((ItemIosValueIcon) mItemBase).setValue(item.getDisplayContent());
			} else {
				if (DzString.contains(dataFileColumn, "[value=") || // 英文方括号
						DzString.contains(dataFileColumn, "【value=") || // 中文方括号
						DzString.contains(dataFileColumn, "［value=") // 中文括号
						) {
					((ItemIosValueIcon) mItemBase).setValue(item.getDisplayContent());
				} else {
					((ItemIosValueIcon) mItemBase).setValue(item.getContent());
				}
			}
		} else {
			((ItemIosValueIcon) mItemBase).setValue(item.getContent());
		}
	}

}
