package com.syrovia.weida.main;

import app.editor.label.params.ItemsHelper;
import app.editor.label.params.items.PageHeightItem;
import app.editor.label.params.items.PageWidthItem;
import app.editor.label.params.items.PaperTypeItem;
import app.editor.label.params.items.PrintOffsetItem;
import app.editor.label.params.items.PrinterModelItem;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.syrovia.android.weida.R;
import com.syrovia.cloud.GlobalManager;
import com.syrovia.cloud.label.LabelsManager;
import com.syrovia.editor.event.ChangeListener;
import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.editor.label.view.LabelView;
import com.syrovia.view.DzActivity;
import com.syrovia.view.menu.ItemsBuilder;

public class CreateNewLabelActivity extends DzActivity {
	private ListView mParamList;
	private TextView mCreateButton;
	private LabelControl mLabelControl;
	ItemsHelper mItemsHelper;

	private void initViews() {
		mParamList = (ListView)findViewById(R.id.label_param_list);
		mCreateButton = (TextView)findViewById(R.id.btn_create_new);
	}

	private void initLabel() {
		// The LabelView is never attached to the layout. It is created only to obtain a
		// LabelControl bound to the global manager.
		LabelView labelView = new LabelView(this);
		labelView.setGlobalManager(GlobalManager.sGlobalManager);
		mLabelControl = labelView.getLabelControl();
		// getFirstUnusedName is called twice. The file name and the label name match only if
		// nothing takes the name between the calls.
		mLabelControl.setFileName(LabelsManager.sLocalLabels.getFirstUnusedName());
		mLabelControl.setLabelName(LabelsManager.sLocalLabels.getFirstUnusedName());

		// The listener is added here and removed in onDestroy, so both must stay paired.
		mLabelControl.addListener(mLabelListener);

		// buildItems needs mLabelControl, so it can run only after the control is created above.
		buildItems();
	}

	private void buildItems() {
		ItemsBuilder itemsBuilder = new ItemsBuilder();
		// A new helper is created on each build, wrapping the current label control.
		mItemsHelper = new ItemsHelper(mLabelControl);

		itemsBuilder.beginGroup();
		itemsBuilder.addItem(new PrinterModelItem(mItemsHelper, true).build());
		itemsBuilder.endGroup();

		itemsBuilder.beginGroup();
		itemsBuilder.addItem(new PageWidthItem(mItemsHelper, true).build());
		itemsBuilder.addItem(new PageHeightItem(mItemsHelper, true).build());
		itemsBuilder.endGroup();

		itemsBuilder.beginGroup();
		itemsBuilder.addItem(new PaperTypeItem(mItemsHelper, true).build());
		itemsBuilder.endGroup();

		itemsBuilder.beginGroup();
		itemsBuilder.addItem(new PrintOffsetItem(mItemsHelper, true).build());
		itemsBuilder.endGroup();

		// The mode is set after all the items are built and before the adapter is attached.
		mItemsHelper.setMode(2);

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

		initViews();
		updateTitle();
		initLabel();
	}

	public void onCreateNewLabelClick(View view) {
		// The same LabelControl, with all its edited parameters, is handed to the editor.
		EditorActivity.start(this, mLabelControl, new NewLabelEditorListener(this));
	}

	/**
	 * This field is initialised during construction, so mLabelListener is already set when
	 * initLabel runs inside onCreate.
	 */
	protected final ChangeListener mLabelListener = new LabelChangeListener(this);

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// This throws if onCreate failed before initLabel ran, because mLabelControl would still
		// be null.
		mLabelControl.removeListener(mLabelListener);
	}

	public static void start(Context context, DzActivity.ResultCallback parent) {
		DzActivity.launch(CreateNewLabelActivity.class, context, parent);
	}
}
