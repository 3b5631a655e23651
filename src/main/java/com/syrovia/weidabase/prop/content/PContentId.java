/*
 * Edits the content ID of the selected content controls through an input dialog, shown as a row
 * with an orange name. The row's value is read from the primary owner when it is a ContentControl.
 * The static onClick holds the dialog flow so other property items can reuse it and pass a
 * listener that hears the new ID. The dialog is shown on the static mActivity, so a PContentId
 * must be constructed before the static onClick is called.
 */
package com.syrovia.weidabase.prop.content;

import android.text.TextUtils;
import android.view.View;

import com.syrovia.common.DzConfig;
import com.syrovia.common.ToastUtils;
import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.ContentControl;
import com.syrovia.editor.label.manager.GlobalManager;
import com.syrovia.view.CmActivity;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.dialog.InputDialog;
import com.syrovia.view.menu.ItemCommonView;
import com.syrovia.weidabase.R;
import com.syrovia.weidabase.prop.PropertyGroup;
import com.syrovia.weidabase.prop.PropertyItem;

public class PContentId extends PropertyItem {

	/**
	 * Static, so every instance and the static onClick share the activity passed to the most
	 * recently run constructor.
	 */
	private static CmActivity mActivity;

	public PContentId(CmActivity activity, PropertyGroup owner) {
		super(owner);
		mActivity = activity;

		mItemBase = new ItemCommonView(null, DzConfig.getString(R.string.DzLabelEditor_content_prop_id), null, true) {
			@Override
			public int getNameColor() {
				return ResourceUtils.getColor(R.color.DZ_ORANGE_COLOR);
			}

			@Override
			protected Object getShownValue() {
				BaseControl item = PContentId.this.getOwner();
				if (item instanceof ContentControl) {
					// An owner that is not a ContentControl shows no value.
					return ((ContentControl) item).getContentId();
				}
				return null;
			}

			@Override
			public void onClick(View v) {
				PContentId.onClick(PContentId.this, v, null);
			}
		};
	}

	/**
	 * The owner's primary control must be a ContentControl, because getOwner(ContentControl.class)
	 * is used without a check. The current ID prefills the dialog.
	 */
	public static void onClick(PropertyItem owner, View v, final GlobalManager.OnSelectionListener l) {
		ContentControl item = owner.getOwner(ContentControl.class);
		final String oldId = item.getContentId();

		InputDialog m = new InputDialog(ResourceUtils.getString(R.string.DzLabelEditor_content_prop_id), null, oldId, false, new InputDialog.OnDialogStringListener() {

			@Override
			public void onOKClick(String newId) {
				// Empty input only shows a toast. No ID is changed and the listener is not called.
				if (TextUtils.isEmpty(newId)) {
					ToastUtils.show(R.string.DzLabelEditor_input_value_cant_empty);
				} else {
					for (BaseControl control : owner.getControls()) {
						if (control instanceof ContentControl) {
							ContentControl label = (ContentControl) control;
							label.setContentId(newId);
						}
					}
					// The listener runs after every ContentControl has been updated, with a null
					// sender and the new ID.
					if (l != null) {
						l.onOk(null, newId);
					}
				}
			}
		});
		// Relies on mActivity having been set by a constructor.
		m.show(mActivity.getSupportFragmentManager(), "InputDialog");
	}

	@Override
	public void onPropertyChanged(int prop) {
		((ItemCommonView) mItemBase).refreshView();
	}

}
