/*
 * Shows a dialog listing label templates and passes the ones the user keeps selected to a listener
 * when the download button is tapped. The constructor copies the given templates and marks every
 * one as selected, keyed by templateID. show() builds the dialog window, sizes it from the screen
 * and fills the list through refreshLabelList(). Each list row toggles its template in the shared
 * selection map and rebuilds the rows. Cancel reports onCancel(), and download reports a copy of
 * the selected templates only when at least one is selected.
 */
package com.syrovia.cloud.scan;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Point;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import app.ids.ColorResources;
import res.LayoutIds;
import app.ids.StringIds;
import app.ids.ViewIds;

import com.syrovia.cloud.template.WdLabelTemplate;
import com.syrovia.common.DzArrays;
import com.syrovia.view.DzListView;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.menu.MarginItem;
import com.syrovia.view.menu.MenuAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DzChooseTemplateUtil {

    /**
     * Used to build rows and the dialog, and to read the display size.
     */
    private final Activity mActivity;
    private final OnClickListener mOnClickListener;
    /**
     * Templates in the order they are shown; rows are built from this list.
     */
    private List<WdLabelTemplate> mLabelInfoList;
    private DzListView mListView;
    /**
     * Set in show() and reused by refreshLabelList() to size the list view.
     */
    private int mScreenHeight;
    /**
     * Selected templates keyed by templateID. With duplicate IDs the later template replaces the
     * earlier one, so the list can show more rows than the map holds.
     */
    private Map<String, WdLabelTemplate> mCheckedLabelInfoMap;
    /**
     * Folder the row previews load their label files from.
     */
    private final String mFilePath;
    /**
     * Null until show() runs; dismiss() and the button handlers check or use it.
     */
    private AlertDialog mAlertDialog;

    public interface OnClickListener {
        void onCancel();

        void onDownload(List<WdLabelTemplate> allLabelInfoList);
    }

    public DzChooseTemplateUtil(Activity activity, List<WdLabelTemplate> allLabelInfoList, OnClickListener listener) {
        // Uses the scan manager's base path as the folder for template files.
        this(activity, allLabelInfoList, ScanManager.sScanManger.mBasePath, listener);
    }

    public DzChooseTemplateUtil(Activity activity
            , List<WdLabelTemplate> allLabelInfoList
            , String filePath
            , OnClickListener listener) {
        mActivity = activity;
        mFilePath = filePath;
        mOnClickListener = listener;
        // In a constructor the map and list fields start as null, so both are created new here.
        if (null != mCheckedLabelInfoMap) {
            mCheckedLabelInfoMap.clear();
        } else {
            mCheckedLabelInfoMap = new HashMap<>();
        }
        if (DzArrays.isEmptyCollection(this.mLabelInfoList)) {
            this.mLabelInfoList = new ArrayList<WdLabelTemplate>();
        } else {
            this.mLabelInfoList.clear();
        }
        // Every template starts selected, so tapping download right away sends all of them.
        if (!DzArrays.isEmptyCollection(allLabelInfoList)) {
            for (WdLabelTemplate labelInfo : allLabelInfoList) {
                this.mLabelInfoList.add(labelInfo);
                mCheckedLabelInfoMap.put(labelInfo.templateID, labelInfo);
            }
        }
    }

    /**
     * Does nothing until show() has found the list view. The height flag is only set on the first
     * fill, because later refreshes come from row taps and keep the size already set.
     */
    private void refreshLabelList(boolean needChangeVerticalSize) {

        if (null != mListView) {

            // A new adapter replaces the old one on every refresh instead of updating rows in
            // place.
            MenuAdapter adapter = new MenuAdapter();
            List menuItems = new ArrayList<>();

            if (!DzArrays.isEmptyCollection(mLabelInfoList)) {

                for (WdLabelTemplate labelInfo : mLabelInfoList) {
                    boolean isLabelSelected = mCheckedLabelInfoMap.containsKey(labelInfo.templateID);
                    // Selection state is read once when the item is built; a tap changes the map
                    // and rebuilds the items.
                    menuItems.add(new ItemChooseTemplate(mActivity, mFilePath, labelInfo, isLabelSelected) {
                        @Override
                        public void onClick(View v) {
                            if (mCheckedLabelInfoMap.containsKey(labelInfo.templateID)) {
                                mCheckedLabelInfoMap.remove(labelInfo.templateID);
                            } else {
                                mCheckedLabelInfoMap.put(labelInfo.templateID, labelInfo);
                            }
                            // Rebuilds the items so each one carries the current selection flag,
                            // and keeps the list scrolled where it was.
                            int first = mListView.getFirstVisiblePosition();
                            View top = mListView.getChildAt(0);
                            refreshLabelList(false);
                            mListView.setSelectionFromTop(first, top == null ? 0 : top.getTop());
                        }
                    });
                    // Adds a 16-unit spacer after each template row.
                    menuItems.add(new MarginItem(16));
                }
            }

            adapter.setItems(menuItems);
            mListView.setAdapter(adapter);


            // Sets the list to half the screen height, inside the dialog's 70% height; on a
            // 1080x1920 screen the dialog is 918x1344 and the list is 960 tall.
            if (needChangeVerticalSize) {
                ViewGroup.LayoutParams params = mListView.getLayoutParams();
                params.height = (int) (mScreenHeight * 0.5);
                mListView.setLayoutParams(params);
                mListView.requestLayout();
            }

        }
    }

    /**
     * Safe to call before show(); it does nothing when there is no dialog or it is hidden.
     */
    public void dismiss() {
        if (null != mAlertDialog && mAlertDialog.isShowing()) {
            mAlertDialog.dismiss();
        }
    }

    /**
     * Order matters: the dialog must be shown before its window can take the content view and
     * size. Without a window nothing is wired up and the dialog stays empty.
     */
    public void show() {
        final DzChooseTemplateUtil util = this;
        mAlertDialog = new AlertDialog.Builder(mActivity).create();
        // Taps outside and the back key do not close it, so the cancel and download buttons are
        // the only exits.
        mAlertDialog.setCancelable(false);
        mAlertDialog.show();

        Window window = mAlertDialog.getWindow();
        if (null != window) {
            window.setContentView(LayoutIds.dialog_choose_template);
            window.setBackgroundDrawableResource(ColorResources.transparent);

            WindowManager.LayoutParams layoutParams = window.getAttributes();
            //设置宽高
            Display display = mActivity.getWindowManager().getDefaultDisplay();
            Point point = new Point();
            display.getSize(point);
            int screenWidth = point.x;
            mScreenHeight = point.y;
            // The dialog takes 85% of the screen width and 70% of its height, centered.
            layoutParams.width = (int) (screenWidth * 0.85);
            layoutParams.height = (int) (mScreenHeight * 0.7);

            window.setAttributes(layoutParams);
            window.setGravity(Gravity.CENTER);


            mListView = window.findViewById(ViewIds.templateList);

            TextView tvCancel = window.findViewById(ViewIds.tv_cancel);
            tvCancel.setText(ResourceUtils.getString(StringIds.DzCommon_cancel));

            TextView tvDownload = window.findViewById(ViewIds.tv_download);
            tvDownload.setText(ResourceUtils.getString(StringIds.DzDataController_str_download));


            // Needs mScreenHeight, which is set just above.
            refreshLabelList(true);


            // Dismisses first and then reports the cancel, so the listener sees the dialog already
            // closed.
            tvCancel.setOnClickListener((v) -> {
                if (util.mAlertDialog.isShowing()) {
                    util.mAlertDialog.dismiss();
                }
                util.mOnClickListener.onCancel();
            });

            tvDownload.setOnClickListener((v) -> {
                // With nothing selected the tap is ignored and the dialog stays open.
                if (null != util.mCheckedLabelInfoMap && !util.mCheckedLabelInfoMap.isEmpty()) {
                    if (util.mAlertDialog.isShowing()) {
                        util.mAlertDialog.dismiss();
                    }
                    // Sends a new list built from the map values. Its order follows the HashMap,
                    // not the list order.
                    util.mOnClickListener.onDownload(new ArrayList<>(util.mCheckedLabelInfoMap.values()));
                }
            });

        }
    }


}
