/*
 * Shows a segmented selector for the ContentType of the selected content controls. The segment
 * index maps directly to the enum ordinal in both directions: onChanged uses values()[newIndex]
 * and onPropertyChanged uses ordinal(). Choosing Excel first runs PDataColumn.onClick and commits
 * the type only when a column is confirmed. Cancelling resyncs the selector from the unchanged
 * control. Other types are applied at once, with a warning toast for Degree when a control's
 * content is empty or not a valid degree.
 */
package com.syrovia.weidabase.prop.content;

import android.text.TextUtils;
import android.view.View;

import com.syrovia.common.ToastUtils;
import com.syrovia.editor.label.control.ContentControl;
import com.syrovia.editor.label.manager.GlobalManager;
import com.syrovia.view.CmActivity;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.ios.IOSStyleView;
import com.syrovia.view.menu.ItemSeparateSValue;
import com.syrovia.weidabase.R;
import com.syrovia.weidabase.prop.PropertyGroup;
import com.syrovia.weidabase.prop.PropertyItem;

import java.util.List;

public class PContentType extends PropertyItem {

	public PContentType(final CmActivity activity, PropertyGroup owner) {
		super(owner);

		// Segments are joined with ";" and must keep the same order as ContentType.values(), since
		// the selected index is used as an ordinal.
		String types =
			ResourceUtils.getString(R.string.DzLabelEditor_contentType_values_manual) + ";" +
			ResourceUtils.getString(R.string.DzLabelEditor_contentType_values_degress) + ";" +
			ResourceUtils.getString(R.string.DzLabelEditor_dataFile_prop_name);

		mItemBase = new ItemSeparateSValue(R.string.DzLabelEditor_contentType_prop_name, 0, types) {
			@Override
			protected void onChanged(View v, int oldIndex, int newIndex, IOSStyleView.OnChangeType changeType) {
				// For example, newIndex 2 selects values()[2].
				final ContentControl.ContentType ct = ContentControl.ContentType.values()[newIndex];
				final List<ContentControl> controls = getControls(ContentControl.class);
				// With no ContentControls selected, nothing is applied.
				if (controls == null || controls.isEmpty()) {
					return;
				}

				if (ct == ContentControl.ContentType.Excel) {
					PDataColumn.onClick(activity, PContentType.this, v, new GlobalManager.OnSelectionListener() {
						@Override
						public void onOk(Object sender, Object result) {
							// The Excel type is committed only after the column step reports OK,
							// and it always uses UIClick as the change type.
							setControlsContentType(controls, ContentControl.ContentType.Excel, IOSStyleView.OnChangeType.UIClick);
						}

						@Override
						public void onCancel(Object sender) {
							// Re-reading the owner's unchanged type moves the selector back to its
							// previous segment.
							PContentType.this.onPropertyChanged(0);
						}
					});
				} else {
					setControlsContentType(controls, ct, changeType);
				}
			}
		};
	}

	protected void setControlsContentType(List<ContentControl> controls, ContentControl.ContentType ct, IOSStyleView.OnChangeType changeType) {
		for (ContentControl c : controls) {
			// The warning does not block the change: the type is still set below. One toast is
			// shown per offending control.
			if (ct == ContentControl.ContentType.Degree && (TextUtils.isEmpty(c.getContent()) || !c.isDegreeValid())) {
				// 如果是度数且内容无效，给出提示
				ToastUtils.show(ResourceUtils.getString(R.string.wd_content_cant_degree));
			}
			c.setContentType(ct);
		}
	}

	@Override
	public void onPropertyChanged(int prop) {
		((ItemSeparateSValue) mItemBase).setSelectedIndex(getOwner(ContentControl.class).getContentType().ordinal());
	}

}
