/*
 * Lets the user set up a new label with the PLabelName, PLabelWidth, PLabelHeight,
 * PLabelOrientation and PGapType rows before opening the editor. onPostCreate reads the optional
 * data selection and adds a create button at the bottom of the list layout. It then sets the title
 * and builds a LabelView whose LabelControl backs a PropertyGroup shared by those rows. Property
 * changes on the control reach the group through an observer that is registered in
 * initParamListView and removed in onPrevDestroy. The create button opens EditorActivity with the
 * configured control, either on its own or together with the selected data file and sheet.
 */
package com.syrovia.weidacore.main;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.syrovia.cloud.GlobalManager;
import com.syrovia.cloud.label.LabelsManager;
import com.syrovia.editor.DzObserver;
import com.syrovia.editor.DzProvider;
import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.editor.label.view.LabelView;
import com.syrovia.view.DzActivity;
import com.syrovia.view.autoScaleTextView.AutoScaleTextView;
import com.syrovia.view.menu.ItemMode;
import com.syrovia.view.menu.ItemsBuilder;
import com.syrovia.weidabase.data.SelectedDataInfo;
import com.syrovia.weidabase.prop.PropertyGroup;
import com.syrovia.weidabase.prop.label.PGapType;
import com.syrovia.weidabase.prop.label.PLabelHeight;
import com.syrovia.weidabase.prop.label.PLabelName;
import com.syrovia.weidabase.prop.label.PLabelOrientation;
import com.syrovia.weidabase.prop.label.PLabelWidth;
import com.syrovia.weidacore.R;
import com.syrovia.weidacore.base.MyListViewActivity;
import com.syrovia.weidacore.base.MyListViewClient;

public class CreateNewLabelActivity extends MyListViewClient {
    private AutoScaleTextView mCreateBtn;
    private LabelControl mLabelControl;
    private PropertyGroup mGroup;

    /**
     * This field is static, so all instances share it. show clears it and createExcelLabel sets it
     * just before the page opens, and initData reads it once the page is created; a later call to
     * either entry point replaces the value.
     */
    private static SelectedDataInfo mSelectedDataInfo;
    private String mDataFile;
    private String mCurrSheetId;

    /**
     * Collection changes are ignored. Every property change on the label control makes mGroup
     * refresh, using the same argument 2 that refreshList uses after building its rows.
     */
    private final DzObserver.DzPropertyCollectionObserver mSelectedChangedObserver = new DzObserver.DzPropertyCollectionObserver() {
        @Override
        public void onCollectionChanged(DzProvider.DzCollectionChangedInfo args) {
        }

        @Override
        public void onPropertyChanged(DzProvider.DzPropertyChangedInfo args) {
            mGroup.onPropertyChanged(2);
        }
    };

    public static void show(Context context, DzActivity.ActivityCallback listener) {
        mSelectedDataInfo = null;
        MyListViewActivity.show(context, new CreateNewLabelActivity(listener));
    }

    public static void createExcelLabel(Context context, SelectedDataInfo selectedDataInfo, DzActivity.ActivityCallback listener) {
        mSelectedDataInfo = selectedDataInfo;
        MyListViewActivity.show(context, new CreateNewLabelActivity(listener));
    }

    private CreateNewLabelActivity(DzActivity.ActivityCallback listener) {
        super(listener);
    }

    @Override
    public void onPostCreate(final DzActivity activity, Bundle savedInstanceState) {
        super.onPostCreate(activity, savedInstanceState);
        if (mActivity == null) {
            return;
        }
        // The order matters. initData fills mDataFile and mCurrSheetId for the create click, and
        // findView must set mCreateBtn before refreshShownContent sets its text.
        initData();
        findView();
        refreshShownContent();
        initParamListView();
    }

    private void initData() {
        // Without a selection, both fields stay null. They are read only on the data branch of
        // onCreateNewLabelClick, and that branch runs only when a selection exists.
        if (mSelectedDataInfo == null) {
            return;
        }
        mDataFile = mSelectedDataInfo.getmDataFilePath();
        mCurrSheetId = mSelectedDataInfo.getmCurrSheetID();
    }

    private void findView() {
        LayoutInflater inflater = LayoutInflater.from(mActivity);
        // The tab bar layout is inflated only to take its tabLayout, which is attached at the
        // bottom of the list layout. The btn_search view inside it becomes the create button.
        // bottomMargin is given in pixels.
        View root = inflater.inflate(R.layout.layout_tabbar, null);
        LinearLayout layout = (LinearLayout) root.findViewById(R.id.tabLayout);
        LinearLayout listviewLayout = (LinearLayout) mActivity.getActRootView().findViewById(R.id.listviewLayout);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.bottomMargin = 48;
        listviewLayout.addView(layout, params);
        mCreateBtn = (AutoScaleTextView) listviewLayout.findViewById(R.id.btn_search);
        mCreateBtn.setOnClickListener(v -> onCreateNewLabelClick());
    }

    private void refreshShownContent() {
        mActivity.setTitle(R.string.wd_new_label);
        mCreateBtn.setText(R.string.DzCommon_new_create);
        mActivity.setSettingViewGone(true);
    }

    private void initParamListView() {
        LabelView labelView = new LabelView(mActivity);
        labelView.setGlobalManager(GlobalManager.sGlobalManager);
        mLabelControl = labelView.getLabelControl();
        // Both the label name and the international name start from getFirstUnusedName of the
        // local labels list.
        mLabelControl.setLabelName(LabelsManager.sLocalLabels.getFirstUnusedName());
        mLabelControl.setInternationalName(LabelsManager.sLocalLabels.getFirstUnusedName());
        mLabelControl.registerPropertyChanged(mSelectedChangedObserver);
        refreshList();
    }

    private void refreshList() {
        ItemsBuilder builder = new ItemsBuilder(ItemMode.RoundedRectangle);
        // Each call makes a new PropertyGroup bound to the current label control, and all the rows
        // added below share it.
        mGroup = new PropertyGroup(mLabelControl);
        builder.beginNoDividerGroup();
        builder.addNoDivider(new PLabelName(mActivity, mGroup, true).getItemBase());
        builder.endNoDividerGroup();

        builder.beginNoDividerGroup();
        builder.addNoDivider(new PLabelWidth(mActivity, mGroup, true).getItemBase());
        builder.addNoDivider(new PLabelHeight(mActivity, mGroup, true).getItemBase());
        builder.endNoDividerGroup();

        builder.beginNoDividerGroup();
        builder.addNoDivider(new PLabelOrientation(mGroup).getItemBase());
        builder.endNoDividerGroup();

        builder.beginNoDividerGroup();
        builder.addNoDivider(new PGapType(mGroup).getItemBase());
        builder.endNoDividerGroup();

        // Called after all rows are added, with the same argument 2 that the observer uses.
        mGroup.onPropertyChanged(2);
        mListView.setAdapter(builder.getAdapter());
    }

    @Override
    public void onPrevDestroy(DzActivity activity) {
        super.onPrevDestroy(activity);
        // mLabelControl is still null if onPostCreate returned early, and then unregistering is
        // skipped.
        if (mLabelControl != null) {
            mLabelControl.unregisterPropertyChanged(mSelectedChangedObserver);
        }
    }

    private void onCreateNewLabelClick() {
        if (mSelectedDataInfo == null) {
            // Without a data selection, the editor reports back: its result goes to this client's
            // inherited onOk with the host activity, and only then does this page close. With a
            // selection, the editor gets the data file and sheet ID, and this page closes at once
            // without passing on a result.
            EditorActivity.startEditorWithLabel(mActivity, mLabelControl, new DzActivity.ActivityCallback() {
                @Override
                public void onOk(Activity labelActivity, Object finalData) {
                    CreateNewLabelActivity.this.onOk(CreateNewLabelActivity.this.mActivity, finalData);
                    CreateNewLabelActivity.this.mActivity.finish();
                }
            });
        } else {
            EditorActivity.startEditorWithLabelData(mActivity, mLabelControl, mDataFile, mCurrSheetId);
            mActivity.finish();
        }
    }
}
