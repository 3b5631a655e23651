/*
 * Lets the user switch the selected content controls between plain text input and scan input. The
 * row keeps the current ContentInputType enum in itemValue, which onPropertyChanged refreshes from
 * the owner control. getShownValue turns the two known values into fixed Chinese labels. A tap
 * builds a two-entry list, opens the editor settings' selector on the current index, and applies
 * the chosen type to every selected ContentControl.
 */
package com.syrovia.weidabase.prop.content;

import android.view.View;

import com.syrovia.common.DzInteger;
import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.ContentControl;
import com.syrovia.editor.label.manager.GlobalManager;
import com.syrovia.editor.label.manager.global.ISelectorManager;
import app.storage.Controller;
import app.storage.GlobalManager2;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.menu.ItemCommonView;
import com.syrovia.weidabase.R;
import com.syrovia.weidabase.prop.PropertyGroup;
import com.syrovia.weidabase.prop.PropertyItem;

import java.util.ArrayList;
import java.util.List;

public class PContentInputType extends PropertyItem {

	public PContentInputType(final PropertyGroup owner) {
		super(owner);

		mItemBase = new ItemCommonView(null, R.string.DzLabelEditor_content_prop_input_type, null, true) {
			@Override
			public int getNameColor() {
				return ResourceUtils.getColor(R.color.DZ_ORANGE_COLOR);
			}

			public ContentControl.ContentInputType getContentInputType() {
				// itemValue is the enum that onPropertyChanged placed with setValue.
				return (ContentControl.ContentInputType) itemValue;
			}

			@Override
			protected Object getShownValue() {
				final ContentControl.ContentInputType v = (ContentControl.ContentInputType) itemValue;
				if (v == ContentControl.ContentInputType.CITText) {
					return "普通";
				} else if (v == ContentControl.ContentInputType.CITScan) {
					return "扫码";
				} else {
					// Any type other than the two listed uses the base row's display.
					return super.getShownValue();
				}
			}

			@Override
			public void onClick(View v) {
				// The list order fixes the indexes the selector returns: 0 is CITText and 1 is
				// CITScan.
				final List<ContentControl.ContentInputType> items = new ArrayList<ContentControl.ContentInputType>();

				items.add(ContentControl.ContentInputType.CITText);
				items.add(ContentControl.ContentInputType.CITScan);

				Controller helper = PContentInputType.this.getOwner().getEditorSettings();

				// indexOf gives -1 when the current type is neither entry.
				int idx = items.indexOf(this.getContentInputType());

				helper.selectImageColumn(PContentInputType.this.getOwner(), R.string.DzLabelEditor_content_prop_input_type, items, idx, new GlobalManager2.SelectListener() {
					@Override
					public void onSelected(Object sender, Object result) {
						// The result is read as an index into items. Null, negative or
						// out-of-range results are ignored. For example, result 1 gives CITScan,
						// which is then set on every ContentControl.
						DzInteger resultIdx = DzInteger.parse(result);
						if (resultIdx == null || resultIdx.value < 0 || resultIdx.value >= items.size()) {
							return;
						}
						ContentControl.ContentInputType v = items.get(resultIdx.value);
						for (BaseControl control : PContentInputType.this.getControls()) {
							if (control instanceof ContentControl) {
								ContentControl item = (ContentControl) control;
								item.setContentInputType(v);
							}
						}
					}

					@Override
					public void onCancel(Object sender) {
					}
				});
			}
		};
	}

	@Override
	public void onPropertyChanged(int prop) {
		((ItemCommonView) mItemBase).setValue(getOwner(ContentControl.class).getContentInputType());
	}

}
