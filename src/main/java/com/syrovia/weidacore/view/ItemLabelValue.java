/*
 * Builds one list row that previews a label template file and offers actions on it. initView
 * inflates or recycles the row through ViewHolder and reloads the label info from the stored path.
 * It then sizes the preview to fit the screen and sets texts, title colour and buttons from the
 * label's source (local, online or cloud) and from the multiple-select mode. Button handlers open
 * other screens or dialogs, and after changes they send a code on piLabelChanged of the affected
 * label list. onLabelSelected and onScanTemplate are empty hooks, and mIsSelected is the only
 * field that changes after construction.
 */
package com.syrovia.weidacore.view;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrovia.cloud.label.LabelsManager;
import com.syrovia.cloud.login.LoginManager;
import com.syrovia.common.DzApplication;
import com.syrovia.common.DzFile;
import com.syrovia.common.DzHelp;
import com.syrovia.common.DzString;
import com.syrovia.editor.label.utils.EditorLength;
import com.syrovia.editor.label.view.LabelView;
import com.syrovia.view.DzActivity;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.alertView.view.AlertView;
import com.syrovia.view.ios.IOSImageView;
import com.syrovia.view.menu.ItemBase;
import com.syrovia.weidabase.main.UploadSelectUserActivity;
import com.syrovia.weidacore.R;
import com.syrovia.weidacore.main.PrintHistoryActivity;
import com.syrovia.weidacore.main.SearchLabelActivity;
import com.syrovia.weidacore.main.SetLabelGroupActivity;
import com.syrovia.weidacore.manager.LocalUserManager;
import com.syrovia.weidacore.manager.WdGlobalManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ItemLabelValue extends ItemBase {

    private final Activity mActivity;
    /**
     * Path used to load the label info, draw the preview and compare against user assignments.
     */
    private final String mLabelPath;
    private final boolean mMultipleSelectType;
    /**
     * Sets the horizontal margin of the preview: 40 dp when true, 160 dp otherwise.
     */
    private final boolean mWidthFull;
    /**
     * Affects only the common bottom bar, and only outside multiple-select mode.
     */
    private final boolean mShownBottomView;
    /**
     * Current check state in multiple-select mode; refreshSelectStatus flips it.
     */
    private boolean mIsSelected;

    public ItemLabelValue(Activity activity, String labelPath, boolean widthFull, boolean isMultipleSelectType, boolean isSelected) {
        this(activity, labelPath, widthFull, isMultipleSelectType, isSelected, true);
    }

    public ItemLabelValue(Activity activity, String labelPath, boolean widthFull, boolean isMultipleSelectType, boolean isSelected, boolean shownBottomView) {
        // No value or tag is passed to ItemBase; the row's data is the label path.
        super(null, null);

        this.mActivity = activity;
        this.mLabelPath = labelPath;
        this.mMultipleSelectType = isMultipleSelectType;
        this.mWidthFull = widthFull;
        this.mIsSelected = isSelected;
        this.mShownBottomView = shownBottomView;
    }

    /**
     * Caches the row's child views so that a recycled convertView skips the findViewById lookups.
     */
    public static class ViewHolder {
        private LinearLayout mLabelLayout;
        private LabelView mLabelView;
        private LinearLayout mTitleView;
        private TextView mLabelNameView;
        private TextView mLabelSizeView;
        private LinearLayout mBottomViewCommon;
        private LinearLayout mBottomViewMultiple;
        private IOSImageView mUploadButton;
        private IOSImageView mShareButton;
        private IOSImageView mHistoryButton;
        private IOSImageView mDeleteButton;
        private IOSImageView mSetTemplateButton;
        private IOSImageView mSetGroupButton;
        private IOSImageView mSelectTypeButton;
    }

    public LabelsManager.LabelInfo getLabelInfo() {
        // Loads from the path on every call, so each bind and upload reads the current file; a
        // null result is handled in initView.
        return LabelsManager.loadLabelInfo(mLabelPath);
    }

    public String getLabelFile() {
        return mLabelPath;
    }

    @Override
    protected View initView(View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_all_label_templist, null);
            holder = new ViewHolder();
            holder.mLabelLayout = convertView.findViewById(R.id.layout_label);
            holder.mLabelView = convertView.findViewById(R.id.label_view_editor);
            holder.mTitleView = convertView.findViewById(R.id.item_label_title);
            holder.mLabelNameView = convertView.findViewById(R.id.item_label_name);
            holder.mLabelSizeView = convertView.findViewById(R.id.label_title_size);
            holder.mBottomViewCommon = convertView.findViewById(R.id.label_bottom_view1);
            holder.mBottomViewMultiple = convertView.findViewById(R.id.label_bottom_view2);
            holder.mUploadButton = convertView.findViewById(R.id.item_label_upload);
            holder.mShareButton = convertView.findViewById(R.id.item_label_share);
            holder.mHistoryButton = convertView.findViewById(R.id.item_label_history);
            holder.mDeleteButton = convertView.findViewById(R.id.item_label_delete);
            holder.mSetTemplateButton = convertView.findViewById(R.id.item_label_set_template);
            // In debuggable builds the set-template button is tinted orange once, when the row is
            // first created.
            if (DzApplication.isDebuggable()) {
                holder.mSetTemplateButton.setImageTintList(ColorStateList.valueOf(ResourceUtils.getColor(R.color.DZ_ORANGE_COLOR)));
            }
            holder.mSetGroupButton = convertView.findViewById(R.id.item_label_set_group);
            holder.mSelectTypeButton = convertView.findViewById(R.id.img_select);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Set on every bind, whether the row is new or recycled.
        holder.mLabelView.setGlobalManager(WdGlobalManager.sGlobalManager);

        LabelsManager.LabelInfo labelInfo = getLabelInfo();
        // Without label info the recycled row is cleared so it shows no content or actions.
        if (labelInfo == null) {
            holder.mLabelView.setVisibility(View.INVISIBLE);
            holder.mLabelNameView.setText("");
            holder.mLabelSizeView.setText("");
            holder.mBottomViewCommon.setVisibility(View.GONE);
            holder.mBottomViewMultiple.setVisibility(View.GONE);
            holder.mSetGroupButton.setVisibility(View.GONE);
            holder.mSetTemplateButton.setVisibility(View.GONE);
            holder.mLabelLayout.setOnClickListener(null);
            holder.mLabelLayout.setClickable(false);
            return convertView;
        }
        holder.mLabelView.setVisibility(View.VISIBLE);
        ViewGroup.LayoutParams layoutParams = holder.mLabelView.getLayoutParams();
        int width = DzHelp.getWidth(mActivity);
        int height = DzHelp.getHeight(mActivity);
        float density = DzHelp.getDensity(mActivity);
        int labelWidth;
        int labelHeight;
        if (mWidthFull) {
            // Example: a screen 1080 px wide at density 3 gives 1080 - 120 = 960 px with full
            // width, or 1080 - 480 = 600 px otherwise.
            labelWidth = (int) (width - 40 * density);
        } else {
            labelWidth = (int) (width - 160 * density);
        }

        // Height follows the label's aspect ratio: a 50 by 30 label at 960 px wide gets 960 * 30 /
        // 50 = 576 px.
        labelHeight = (int) ((float) labelWidth * labelInfo.labelHeight / labelInfo.labelWidth);
        // Limit the preview to 40% of the screen height, keeping the label's aspect ratio
        if (labelHeight > height * 0.4) {
            labelHeight = (int) (height * 0.4);
            // Example: a 30 by 60 label at 960 px wide would be 1920 px high; on a 2000 px screen
            // the height is cut to 800 px and the width becomes 800 * 30 / 60 = 400 px.
            labelWidth = (int) ((float) labelHeight * labelInfo.labelWidth / labelInfo.labelHeight);
        }

        layoutParams.width = labelWidth;
        layoutParams.height = labelHeight;
        holder.mLabelView.setLayoutParams(layoutParams);

        // The rest of the setup runs only when the view loads the label file.
        if (holder.mLabelView.loadLabelFromName(getLabelFile())) {
            holder.mLabelView.getLabelControl().setSupportRibbonColor(true);

            String labelNameStr = labelInfo.getShownLabelName();
            String labelDescStr = new EditorLength(labelInfo.labelWidth).toSimpleString() + " x " + new EditorLength(labelInfo.labelHeight).toSimpleString();
            if (mActivity instanceof SearchLabelActivity) {
                // In the search screen the size text gets a suffix naming the source: the second
                // group name for online labels, otherwise the cloud or local string.
                labelDescStr += labelInfo.isOnline() ? "(" + LabelsManager.getSecondGroupName(labelInfo) + ")" : (labelInfo.isCloud() ? "(" + ResourceUtils.getString(R.string.DzDataController_cloud) + ")" : "(" + ResourceUtils.getString(R.string.DzDataController_local) + ")");
            }
            holder.mLabelNameView.setText(labelNameStr);
            holder.mLabelSizeView.setText(labelDescStr);

            // The title background and the set-group button depend on the source; only local
            // labels open the user assignment screen.
            if (null != holder.mTitleView) {
                if (labelInfo.isLocal()) {
                    holder.mTitleView.setBackgroundResource(R.drawable.shape_round_rectangle_top_local);
                    holder.mSetGroupButton.setVisibility(View.VISIBLE);
                    holder.mSetGroupButton.setOnClickListener((v) -> {
                        SetLabelGroupActivity.start(mActivity, mLabelPath, new DzActivity.ActivityCallback() {
                            @Override
                            public void onOk(Activity activity, Object value) {
                                if (value instanceof String) {
                                    // The group screen's result is one string joined by ";", so
                                    // "a;b" becomes the user ids "a" and "b".
                                    String[] values = (((String) value).split(";"));
                                    onSelectUsers(labelInfo, values);
                                }
                            }
                        });
                    });
                } else if (labelInfo.isOnline()) {
                    holder.mTitleView.setBackgroundResource(R.drawable.shape_round_rectangle_top_online);
                    holder.mSetGroupButton.setVisibility(View.GONE);
                } else if (labelInfo.isCloud()) {
                    holder.mTitleView.setBackgroundResource(R.drawable.shape_round_rectangle_top_cloud);
                    holder.mSetGroupButton.setVisibility(View.GONE);
                }
            }

            // In multiple-select mode a tap on the label goes to onLabelSelected, and the
            // multiple-select bar replaces the common one.
            if (mMultipleSelectType) {
                holder.mLabelLayout.setOnClickListener((v) -> {
                    onLabelSelected(labelInfo);
                });

                holder.mBottomViewMultiple.setVisibility(View.VISIBLE);
                holder.mBottomViewCommon.setVisibility(View.GONE);
            } else {
                if (mShownBottomView) {
                    holder.mBottomViewCommon.setVisibility(View.VISIBLE);
                } else {
                    holder.mBottomViewCommon.setVisibility(View.GONE);
                }
                holder.mBottomViewMultiple.setVisibility(View.GONE);
            }

            if (!mMultipleSelectType) {
                if (null != holder.mUploadButton) {
                    if (labelInfo.canUpload()) {
                        holder.mUploadButton.setVisibility(View.VISIBLE);
                        holder.mUploadButton.setOnClickListener((v) -> {
                            uploadOneLabel();
                        });
                    } else {
                        holder.mUploadButton.setVisibility(View.GONE);
                    }
                }
            } else {
                // INVISIBLE rather than GONE keeps the button's space in the layout.
                holder.mUploadButton.setVisibility(View.INVISIBLE);
            }

            if (null != holder.mHistoryButton) {
                // Opens the print history for this label path.
                holder.mHistoryButton.setOnClickListener((v) -> {
                    PrintHistoryActivity.launch(mActivity, mLabelPath, null);
                });
            }

            if (null != holder.mShareButton) {
                holder.mShareButton.setOnClickListener((v) -> {
                    final AlertView mAlertViewExt = new AlertView(null, null, ResourceUtils.getString(com.syrovia.wdcloud.R.string.DzCommon_cancel), null,
                            new String[]{mActivity.getResources().getString(R.string.wd_share_dialog_label),
                                    mActivity.getResources().getString(R.string.wd_share_dialog_bitmap)}
                            , mActivity, AlertView.Style.ActionSheet, (alert, position) -> {
                        // Action sheet positions: 0 shares the template file, 1 shares a bitmap of
                        // the preview, and any other position does nothing.
                        switch (position) {
                            case 0:
                                LabelsManager.shareLabelTemp(mActivity, holder.mLabelView, getLabelFile());
                                break;
                            case 1:
                                LabelsManager.shareLabelBmp(mActivity, holder.mLabelView, getLabelFile());
                                break;
                            default:
                        }
                    });
                    mAlertViewExt.setOnDismissListener((o) -> {
                    });
                    mAlertViewExt.show();
                });
            }

            if (!mMultipleSelectType) {
                if (null != holder.mDeleteButton) {
                    // A one-item list, because batchDeleteLabels takes a list of labels.
                    List<LabelsManager.LabelInfo> infos = new ArrayList<>();
                    infos.add(labelInfo);
                    if (labelInfo.canDelete()) {
                        holder.mDeleteButton.setVisibility(View.VISIBLE);
                        holder.mDeleteButton.setOnClickListener((v) -> {
                            final AlertView mAlertViewExt = new AlertView(ResourceUtils.getString(R.string.wd_tip_operation_cannot_resumed), null, ResourceUtils.getString(com.syrovia.wdcloud.R.string.DzCommon_cancel), new String[]{ResourceUtils.getString(R.string.wd_delete_template)},
                                    null, mActivity, AlertView.Style.ActionSheet, (alert, position) -> {
                                // Only the confirm option at position 0 deletes; any other
                                // position does nothing.
                                if (position == 0) {
                                    // The broadcast tells this label's manager that labels were
                                    // deleted.
                                    LabelsManager.batchDeleteLabels(mActivity, infos, () -> {
                                        labelInfo.getManager().piLabelChanged.sendCode(LabelsManager.WhatAllLabelsDeleted);
                                    });
                                }
                            });
                            mAlertViewExt.setOnDismissListener((o) -> {
                            });
                            mAlertViewExt.show();
                        });
                    } else {
                        holder.mDeleteButton.setVisibility(View.GONE);
                    }
                }
            } else {
                holder.mDeleteButton.setVisibility(View.INVISIBLE);
            }

            // Debug builds show the set-template button for labels that are not local and route
            // its taps to the onScanTemplate hook.
            if (DzApplication.isDebuggable() && !labelInfo.isLocal()) {
                holder.mSetTemplateButton.setVisibility(View.VISIBLE);
                holder.mSetTemplateButton.setOnClickListener((v -> {
                    onScanTemplate(labelInfo);
                }));
            }

            if (mMultipleSelectType) {
                holder.mSelectTypeButton.setVisibility(View.VISIBLE);
                // The icon follows mIsSelected, so a recycled row shows this item's own state.
                if (!mIsSelected) {
                    holder.mSelectTypeButton.setImageResource(R.drawable.icon_unchecked_normal);
                } else {
                    holder.mSelectTypeButton.setImageResource(R.drawable.icon_checked_normal);
                }
            }
        }

        return convertView;
    }

    private void onSelectUsers(LabelsManager.LabelInfo labelInfo, String[] userIds) {
        // A null or empty selection returns before any change and sends no broadcast.
        if (labelInfo == null || userIds == null || userIds.length == 0)
            return;

        List<String> userIdList = new ArrayList<>(Arrays.asList(userIds));
        List<String> allUserIds = LocalUserManager.getShwonUserList();
        // Applies only the difference for each shown user: if A holds the label and the selection
        // is "B;C", A loses it, B and C gain it, and users in neither set are left alone.
        for (String id : allUserIds) {
            if (hasLabel(id) && !userIdList.contains(id)) {
                LocalUserManager.deleteLabelInfoToUser(labelInfo, id);
            } else if (!hasLabel(id) && userIdList.contains(id)) {
                LocalUserManager.addLabelInfoToUser(labelInfo, id);
            }
        }
        // The broadcast notifies the local label list that assignments changed.
        LabelsManager.sLocalLabels.piLabelChanged.sendCode(LocalUserManager.WhatLocalUserChanged);
    }

    private boolean hasLabel(String userId) {
        if (DzString.isEmpty(userId))
            return false;
        List<LabelsManager.LabelInfo> infos = LocalUserManager.getLabelInfoList(userId);
        if (infos == null || infos.isEmpty())
            return false;

        // Matches by comparing each info's file name with the stored path.
        for (LabelsManager.LabelInfo info : infos) {
            if (DzString.equals(info.getFileName(), mLabelPath)) {
                return true;
            }
        }
        return false;
    }

    public void selectItem(View convertView) {
        if (convertView == null)
            return;

        // Shows the checked icon without changing mIsSelected.
        ImageView delete = (ImageView) convertView.findViewById(R.id.img_select);
        if (mMultipleSelectType) {
            delete.setVisibility(View.VISIBLE);
            delete.setImageResource(R.drawable.icon_checked_normal);
        }
    }

    public void refreshSelectStatus(View convertView) {
        if (convertView == null)
            return;
        // Flips the state even outside multiple-select mode, but the icon is updated only in that
        // mode.
        mIsSelected = !mIsSelected;
        ImageView delete = (ImageView) convertView.findViewById(R.id.img_select);
        if (mMultipleSelectType) {
            delete.setVisibility(View.VISIBLE);
            if (!mIsSelected) {
                delete.setImageResource(R.drawable.icon_unchecked_normal);
            } else {
                delete.setImageResource(R.drawable.icon_checked_normal);
            }
        }
    }

    private void uploadOneLabel() {
        // Nothing happens if the label file no longer exists.
        if (DzFile.exists(getLabelFile())) {
            // Login types 1 and 2 let the user pick recipients, type 3 uploads to the logged-in
            // user only, and any other type does nothing.
            if (LoginManager.getLoginType() == 1 || LoginManager.getLoginType() == 2) {
                UploadSelectUserActivity.start(mActivity, new DzActivity.ActivityCallback() {
                    @Override
                    public void onOk(Activity activity, Object value) {
                        super.onOk(activity, value);

                        if (value instanceof UploadSelectUserActivity.SelectResult) {
                            List<String> userIds = ((UploadSelectUserActivity.SelectResult) value).users;
                            // Reloads the label info at upload time instead of reusing the one
                            // bound in initView.
                            LabelsManager.batchUploadLabels(mActivity, userIds, ItemLabelValue.this.getLabelInfo(), () -> {
                                // The broadcast refreshes the cloud label list after an upload.
                                LabelsManager.sCloudLabels.piLabelChanged.sendCode(LabelsManager.WhatAllLabelsUploaded);
                            });
                        }
                    }
                });
            } else if (LoginManager.getLoginType() == 3) {
                String userId = LoginManager.getLoginUserID();
                List<String> userIds = new ArrayList<>();
                userIds.add(userId);
                // Sends the same completion broadcast as the picker branch.
                LabelsManager.batchUploadLabels(mActivity, userIds, getLabelInfo(), () -> {
                    LabelsManager.sCloudLabels.piLabelChanged.sendCode(LabelsManager.WhatAllLabelsUploaded);
                });
            }
        }
    }

    /**
     * Called on a tap in multiple-select mode; empty here so that subclasses can override it.
     */
    public void onLabelSelected(LabelsManager.LabelInfo labelInfo) {

    }

    /**
     * Called from the debug set-template button; empty here.
     */
    public void onScanTemplate(LabelsManager.LabelInfo labelInfo) {

    }

    @Override
    protected boolean isClickable() {
        // Reports the row as not clickable to ItemBase; this class attaches its own listeners in
        // initView.
        return false;
    }
}
