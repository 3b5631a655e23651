/*
 * Prepares a new label before it is edited. A LabelView is created, not placed in the layout, to
 * supply a LabelControl, which receives the first unused local label name as both its file name
 * and its label name. The printer model, size, gap type and offset rows then edit that control
 * through a PropertyGroup. The activity observes the label from onCreate until onDestroy so that
 * each change refreshes the rows. The create button opens the editor with this control, and the
 * editor's result closes this page the same way.
 */
package com.syrovia.weida.main;

import app.editor.label.params.items.PrinterModelItem;
import app.observe.ChangeEvent;
import app.observe.ChangeEvent2;
import app.observe.ChangeObserver;
import com.syrovia.weidabase.prop.PropertyGroup;
import com.syrovia.weidabase.prop.label.PGapType;
import com.syrovia.weidabase.prop.label.PHorOffset;
import com.syrovia.weidabase.prop.label.PLabelHeight;
import com.syrovia.weidabase.prop.label.PLabelWidth;
import com.syrovia.weidabase.prop.label.PVerOffset;

import android.app.Activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.syrovia.android.weida.R;
import com.syrovia.cloud.GlobalManager;
import com.syrovia.cloud.label.LabelsManager;
import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.editor.label.view.LabelView;
import com.syrovia.view.DzActivity;
import com.syrovia.view.menu.ItemsBuilder;

public class CreateNewLabelActivity extends DzActivity {
	private ListView mParamList;
	private TextView mCreateButton;
	private LabelControl mLabelControl;
	PropertyGroup mItemsHelper;

	private void initViews() {
		mParamList = (ListView)findViewById(R.id.label_param_list);
		mCreateButton = (TextView)findViewById(R.id.btn_create_new);
	}

	private void initLabel() {
		LabelView labelView = new LabelView(this);
		labelView.setGlobalManager(GlobalManager.sGlobalManager);
		mLabelControl = labelView.getLabelControl();
		mLabelControl.setFileName(LabelsManager.sLocalLabels.getFirstUnusedName());
		mLabelControl.setLabelName(LabelsManager.sLocalLabels.getFirstUnusedName());

		// The observer attached here is detached in onDestroy; the same object must be used both
		// times, which is why mLabelListener is a field.
		mLabelControl.onAttached(mLabelListener);

		// buildItems needs mLabelControl, so it runs only after the control has been named and
		// attached.
		buildItems();
	}

	private void buildItems() {
		ItemsBuilder itemsBuilder = new ItemsBuilder();
		// A new PropertyGroup is created on each call and kept in mItemsHelper, which
		// LabelChangeListener reads.
		mItemsHelper = new PropertyGroup(mLabelControl);

		itemsBuilder.beginGroup();
		itemsBuilder.add(new PrinterModelItem(mItemsHelper, true).getItemBase());
		itemsBuilder.endGroup();

		itemsBuilder.beginGroup();
		itemsBuilder.add(new PLabelWidth(this, mItemsHelper, true).getItemBase());
		itemsBuilder.add(new PLabelHeight(this, mItemsHelper, true).getItemBase());
		itemsBuilder.endGroup();

		itemsBuilder.beginGroup();
		itemsBuilder.add(new PGapType(mItemsHelper).getItemBase());
		itemsBuilder.endGroup();

		itemsBuilder.beginGroup();
		itemsBuilder.add(new PHorOffset(this, mItemsHelper).getItemBase());
		itemsBuilder.add(new PVerOffset(this, mItemsHelper).getItemBase());
		itemsBuilder.endGroup();

		// Passes the same argument that LabelChangeListener uses, so the first display goes
		// through the same update as later label changes.
		mItemsHelper.onPropertyChanged(2);

		mParamList.setAdapter(itemsBuilder.createAdapter());
	}

	private void updateTitle() {
		setTitle(R.string.tip_new_label);
		mCreateButton.setText(R.string.str_new);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_creat_new_label);

		// The views come first, because updateTitle writes the button text and initLabel fills
		// mParamList.
		initViews();
		updateTitle();
		initLabel();
	}

	public void onCreateNewLabelClick(View view) {
		com.syrovia.weidacore.main.EditorActivity.startEditorWithLabel(this, mLabelControl, new NewLabelEditorListener(this));
	}

	/**
	 * Initialized with the instance, before onCreate runs, so it already exists when initLabel
	 * attaches it.
	 */
	protected final ChangeObserver mLabelListener = new LabelChangeListener(this);

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// This detaches the observer object attached in initLabel, which ends the row updates for
		// this page.
		mLabelControl.onDetached(mLabelListener);
	}

	public static void start(Context context, DzActivity.ResultCallback parent) {
		DzActivity.launch(CreateNewLabelActivity.class, context, parent);
	}

	/**
	 * A change of the new label refreshes the parameter rows.
	 */
	static class LabelChangeListener implements ChangeObserver {
		private final CreateNewLabelActivity activity;

		LabelChangeListener(CreateNewLabelActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onChanged(ChangeEvent ce) {
			// The null check covers a change that arrives before buildItems has created the group.
			if (activity.mItemsHelper != null) activity.mItemsHelper.onPropertyChanged(2);
		}

		@Override
		public void onChangeRequest(ChangeEvent2 ce) {
		}
	}

	/**
	 * When the editor of a new label closes, the new-label page (of version A or B) closes too and
	 * hands the result on.
	 */
	public static class NewLabelEditorListener extends DzActivity.ResultCallback {
		private final DzActivity activity;

		public NewLabelEditorListener(DzActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onOk(Activity editor, Object data) {
			// The editor's data is passed unchanged to this page's confirm.
			activity.confirm(data);
		}

		@Override
		public void onCancel(Activity editor) {
			activity.cancel();
		}
	}
}
