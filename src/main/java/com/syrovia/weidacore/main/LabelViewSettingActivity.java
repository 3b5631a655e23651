/*
 * Shows a settings list for the label editor's display options, backed by the shared
 * EnvironmentManager instance. On creation the client copies every option into its own fields
 * (initData), builds one list item per option seeded with those values (initItems), and lays the
 * items out in grouped rows (refreshItemList). Each item's handler writes the new value to the
 * manager and persists it with saveLabelViewParams only when the setter reports success. Toggles
 * that show or hide dependent rows re-read the manager and rebuild the layout. Restoring defaults
 * also recreates the items, since each item takes its starting value only when it is constructed.
 */
package com.syrovia.weidacore.main;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.syrovia.common.DzHelp;
import com.syrovia.editor.label.manager.EnvironmentManager;
import com.syrovia.view.DzActivity;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.ios.IOSStyleView;
import com.syrovia.view.menu.ItemIosSwitcherValue;
import com.syrovia.view.menu.ItemMode;
import com.syrovia.view.menu.ItemsBuilder;
import com.syrovia.weidabase.view.ItemSelectColorView;
import com.syrovia.weidabase.view.ItemStepperDimensionValue;
import com.syrovia.weidabase.view.ItemTextView;
import com.syrovia.weidacore.R;
import com.syrovia.weidacore.base.MyListViewActivity;
import com.syrovia.weidacore.base.MyListViewClient;

public class LabelViewSettingActivity extends MyListViewClient {
    private final EnvironmentManager mGlobalManager = EnvironmentManager.sGlobalEnvironmentManager;
    /**
     * Step of the grid size stepper, in the integer scale used by mGridSizeItem, where the stored
     * float size is multiplied by 1000; 500 here equals 0.5 in stored units.
     */
    private final int mGridStepperValue = 500; // 栅格大小步进值

    /**
     * Snapshot of the manager's values, refilled by initData; refreshItemList reads
     * mDataColumnHighLight and mSupportGrid from these fields to decide which dependent rows
     * appear.
     */
    private boolean mDisplayDataColumnName; // 是否显示数据列名
    private boolean mDataColumnHighLight; // 数据列高亮
    private int mDataColumnHighLightColor; // 数据列高亮颜色
    private boolean mPictureAdsorption; // 图片吸附
    private boolean mSupportGrid; // 是否支持栅格
    private float mGridSize; // 栅格大小
    private int mGridColor; // 栅格颜色
    private int mModifierBorderColor; // 当前选中对象的边框颜色
    private int mTableCellSelectedColor; // 当前单元格的选中颜色

    /**
     * Item objects are built by initItems and kept across layout rebuilds, so refreshItemView only
     * changes which of them are listed.
     */
    private ItemIosSwitcherValue mDisplayDataColumnNameItem; // 显示数据列名
    private ItemIosSwitcherValue mDataColumnHighLightItem; // 数据列高亮
    private ItemSelectColorView mDataColumnHighLightColorItem; // 数据列高亮颜色
    private ItemIosSwitcherValue mPictureAdsorptionItem; // 图片吸附
    private ItemIosSwitcherValue mSupportGridItem; // 栅格
    private ItemStepperDimensionValue mGridSizeItem; // 栅格大小
    private ItemSelectColorView mGridColorItem; // 栅格颜色
    private ItemSelectColorView mModifierBorderColorItem; // 当前选中对象的边框颜色
    private ItemSelectColorView mTableCellSelectedColorItem; // 当前单元格的选中颜色
    private ItemTextView mRestoreDefaultItem; // 恢复默认值

    public static void show(Context context, DzActivity.ActivityCallback listener) {
        LabelViewSettingActivity client = new LabelViewSettingActivity(listener);
        MyListViewActivity.show(context, client);
    }

    protected LabelViewSettingActivity(DzActivity.ActivityCallback listener) {
        super(listener);
    }

    @Override
    public void onPostCreate(DzActivity activity, Bundle savedInstanceState) {
        super.onPostCreate(activity, savedInstanceState);

        // The remaining steps dereference mActivity through refreshShownContent, so nothing is
        // built when the base class left it unset.
        if (mActivity == null) return;

        float density = DzHelp.getDensity(activity);
        // Horizontal and vertical padding of 16 and 8 density-independent units is converted to
        // pixels and truncated; at density 2.0 this gives 32 and 16.
        int lr = (int) (16 * density);
        int tb = (int) (8 * density);
        setPadding(lr, tb, lr, tb);

        refreshShownContent();
        // Items must exist before the list can add them, which refreshAllItem ensures by running
        // initData, initItems and refreshItemList in that order.
        refreshAllItem();
    }

    private void initData() {
        mDisplayDataColumnName = mGlobalManager.getDisplayDataColumnName();
        mDataColumnHighLight = mGlobalManager.getDataColumnNameHighlight();
        mDataColumnHighLightColor = mGlobalManager.getDataColumnNameHighlightColor();
        mPictureAdsorption = mGlobalManager.getPictureAdsorption();
        mSupportGrid = mGlobalManager.getSupportGrid();
        mGridSize = mGlobalManager.getGridSize();
        mGridColor = mGlobalManager.getGridColor();
        mModifierBorderColor = mGlobalManager.getModifierBorderColor();
        mTableCellSelectedColor = mGlobalManager.getTableCellSelectedColor();
    }

    private void initItems() {
        mDisplayDataColumnNameItem = new ItemIosSwitcherValue(null, R.string.wd_editor_display_data_column_name, mDisplayDataColumnName) {
            protected void onChanged(View view, boolean status, IOSStyleView.OnChangeType changeType) {
                // The setter's boolean result gates both the save and setValue, so a rejected
                // value saves nothing and the item is not updated here.
                if (mGlobalManager.setDisplayDataColumnName(status)) {
                    mGlobalManager.saveLabelViewParams();
                    setValue(status);
                }
            }
        };

        mDataColumnHighLightItem = new ItemIosSwitcherValue(null, R.string.wd_editor_highlight_data_column_name, mDataColumnHighLight) {
            protected void onChanged(View view, boolean status, IOSStyleView.OnChangeType changeType) {
                if (mGlobalManager.setDataColumnNameHighlight(status)) {
                    mGlobalManager.saveLabelViewParams();
                    setValue(status);
                    // Rebuilding the list shows or hides the highlight color row, because
                    // refreshItemList adds that row only when mDataColumnHighLight, re-read by
                    // initData, is true.
                    refreshItemView();
                }
            }
        };

        // All four color items share the palette from getColorList and follow the same pattern:
        // persist only when the manager's setter returns true.
        mDataColumnHighLightColorItem = new ItemSelectColorView(null, R.string.wd_editor_highlight_color, mDataColumnHighLightColor, getColorList()) {
            public void onColorSelected(int newColor) {
                if (mGlobalManager.setDataColumnNameHighlightColor(newColor)) {
                    mGlobalManager.saveLabelViewParams();
                }
            }
        };

        mPictureAdsorptionItem = new ItemIosSwitcherValue(null, R.string.wd_editor_picture_adsorption, mPictureAdsorption) {
            protected void onChanged(View view, boolean status, IOSStyleView.OnChangeType changeType) {
                if (mGlobalManager.setPictureAdsorption(status)) {
                    mGlobalManager.saveLabelViewParams();
                    setValue(status);
                }
            }
        };

        mSupportGridItem = new ItemIosSwitcherValue(null, R.string.wd_editor_grid, mSupportGrid) {
            protected void onChanged(View view, boolean status, IOSStyleView.OnChangeType changeType) {
                if (mGlobalManager.setSupportGrid(status)) {
                    mGlobalManager.saveLabelViewParams();
                    setValue(status);
                    // Same rebuild as for highlighting, here adding or removing the grid size and
                    // grid color rows depending on mSupportGrid.
                    refreshItemView();
                }
            }
        };

        // The stepper takes integers, so the float grid size is scaled by 1000 and rounded, e.g. a
        // stored 1.5 starts the item at 1500; the next three arguments are derived from the 500
        // step as 500, 500 and 5000.
        mGridSizeItem = new ItemStepperDimensionValue(null, R.string.wd_editor_size_of_grid,
                Math.round(mGridSize * 1000), Math.round(mGridStepperValue), Math.round(mGridStepperValue), Math.round(mGridStepperValue * 10), false) {
            protected void onChanged(View view, int newValue, int lastValue) {
                if (newValue < lastValue)
                    newValue = newValue + mGridStepperValue;
                else {
                    if (newValue > lastValue)
                        newValue = newValue - mGridStepperValue;
                }
                float size = newValue / (float) mGridStepperValue * mGridStepperValue;
                // The value is clamped to the item's own minimum and maximum before it is shown
                // and stored, so no out-of-range size reaches the manager.
                if (size < itemMinValue) size = itemMinValue;
                if (size > itemMaxValue) size = itemMaxValue;
                setValue((int) size);

                // Dividing by 1000 returns to the manager's unit, e.g. 2000 becomes 2.0; the item
                // already shows the clamped value even if the manager rejects it and nothing is
                // saved.
                if (mGlobalManager.setGridSize(size / 1000)) {
                    mGlobalManager.saveLabelViewParams();
                }
            }
        };

        mGridColorItem = new ItemSelectColorView(null, R.string.wd_editor_color_of_grid, mGridColor, getColorList()) {
            public void onColorSelected(int newColor) {
                if (mGlobalManager.setGridColor(newColor)) {
                    mGlobalManager.saveLabelViewParams();
                }
            }
        };

        mModifierBorderColorItem = new ItemSelectColorView(null, R.string.wd_editor_color_of_the_selected_border, mModifierBorderColor, getColorList()) {
            public void onColorSelected(int newColor) {
                if (mGlobalManager.setModifierBorderColor(newColor)) {
                    mGlobalManager.saveLabelViewParams();
                }
            }
        };

        mTableCellSelectedColorItem = new ItemSelectColorView(null, R.string.wd_editor_color_of_the_selected_table_cell, mTableCellSelectedColor, getColorList()) {
            public void onColorSelected(int newColor) {
                if (mGlobalManager.setTableCellSelectedColor(newColor)) {
                    mGlobalManager.saveLabelViewParams();
                }
            }
        };

        mRestoreDefaultItem = new ItemTextView(R.string.wd_editor_restore_defaults, R.color.DZ_RED_COLOR) {
            @Override
            public void onClick(View view) {
                // After restoring defaults the items still hold their old starting values, so
                // refreshAllItem re-reads the manager and rebuilds every item rather than just the
                // layout.
                EnvironmentManager.sGlobalEnvironmentManager.restoreDefaultValue();
                refreshAllItem();
            }
        };
    }

    private void refreshShownContent() {
        mActivity.setTitleText(R.string.wd_editor_settings);
        mActivity.setBottomContent(null);
    }

    /**
     * Full refresh: fields come first because initItems seeds each item from them, then the layout
     * is rebuilt.
     */
    private void refreshAllItem() {
        initData();
        initItems();
        refreshItemList();
    }

    /**
     * Lighter refresh for visibility changes: it keeps the existing items, re-reads the fields
     * that decide which rows show, and rebuilds the layout.
     */
    private void refreshItemView() {
        initData();
        refreshItemList();
    }

    private void refreshItemList() {
        // Six groups in a fixed order; only the picture adsorption group passes a tip string to
        // endNoDividerGroup, and the highlight color and grid rows are added conditionally.
        ItemsBuilder items = new ItemsBuilder(ItemMode.RoundedRectangle);
        items.beginNoDividerGroup();
        {
            items.addNoDivider(mDisplayDataColumnNameItem);
            items.addNoDivider(mDataColumnHighLightItem);
            // The color row depends on the flag read by the most recent initData.
            if (mDataColumnHighLight) {
                items.addNoDivider(mDataColumnHighLightColorItem);
            }
        }
        items.endNoDividerGroup();
        items.beginNoDividerGroup();
        {
            items.addNoDivider(mPictureAdsorptionItem);
        }
        items.endNoDividerGroup(ResourceUtils.getString(R.string.wd_editor_picture_adsorption_tip));
        items.beginNoDividerGroup();
        {
            items.addNoDivider(mSupportGridItem);
            if (mSupportGrid) {
                items.addNoDivider(mGridSizeItem);
                items.addNoDivider(mGridColorItem);
            }
        }
        items.endNoDividerGroup();
        items.beginNoDividerGroup();
        {
            items.addNoDivider(mModifierBorderColorItem);
        }
        items.endNoDividerGroup();
        items.beginNoDividerGroup();
        {
            items.addNoDivider(mTableCellSelectedColorItem);
        }
        items.endNoDividerGroup();
        items.beginNoDividerGroup();
        {
            items.addNoDivider(mRestoreDefaultItem);
        }
        items.endNoDividerGroup();
        setAdapter(items);
    }

    /**
     * A new array is created on each call, so each color item receives its own copy of the same
     * 43-color palette.
     */
    private int[] getColorList() {
        int[] colorList = new int[]{0xff000000, 0xff7f7f7f, 0xffcccccc, 0xffffffff, 0xfffbf0f8, 0xfffde1ef,
                0xffff5aa6, 0xffff999a, 0xffff6666, 0xffc72031, 0xfffe643e, 0xfffda001,
                0xfffad005, 0xfffed362, 0xfffddea5, 0xfffceec9, 0xffffff01, 0xfffbffc2,
                0xffc1d1b6, 0xffa8ff02, 0xffc6c66e, 0xff9bac50, 0xff24c752, 0xff55d0b4,
                0xff649901, 0xff688d6c, 0xff9bc4ca, 0xffb5d3d5, 0xff84d6fe, 0xffcde9ff,
                0xffe2f0fd, 0xffdcd7eb, 0xffb6bbd8, 0xffaba8d7, 0xff85a0cd, 0xff7f96d9,
                0xff444bcd, 0xff8e71ff, 0xffca67fe, 0xff8a2c9c, 0xffe01688, 0xff464034,
                0xff68311c
        };

        return colorList;
    }
}
