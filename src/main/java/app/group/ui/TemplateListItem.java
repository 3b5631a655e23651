/*
 * A list row that previews one label template file, looked up through WdLabelTemplateCache by its
 * path, inside a card sized to the screen. Under the card is a toolbar with upload, share, print
 * history, delete, grouping and a debug-only template action. initView binds every part on each
 * draw, and the button handlers capture the template and holder of that draw. Sharing runs on a
 * new thread behind a loading dialog and writes into AppPaths.TEMP_DIR. Group choices and upload
 * targets come back from other activities through the two ActivityCallback inner classes, which
 * call back into the owning item.
 */
package app.group.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.syrovia.cloud.account.ActLoginType;
import com.syrovia.cloud.account.WdAccount;
import com.syrovia.cloud.account.WdAccountConfiguration;
import com.syrovia.cloud.account.WdAccountInfo;
import com.syrovia.cloud.template.WdLabelTemplate;
import com.syrovia.cloud.template.WdLabelTemplateCache;
import com.syrovia.common.PathUtils;
import com.syrovia.common.DzApplication;
import com.syrovia.common.DzBitmap;
import com.syrovia.common.FileUtils;
import com.syrovia.common.ScreenUtils;
import com.syrovia.common.StringUtils;
import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.editor.label.manager.LabelViewSettings;
import com.syrovia.editor.label.utils.EditorLength;
import com.syrovia.editor.label.view.LabelView;
import com.syrovia.view.DialogHelper;
import com.syrovia.view.DzActivity;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.ViewHandlers;
import com.syrovia.view.alertView.view.AlertView;
import com.syrovia.view.dialog.AlertListDialog;
import com.syrovia.view.ios.IOSImageView;
import com.syrovia.view.menu.ItemBase;
import com.syrovia.weidabase.main.UploadSelectUserActivity;
import com.syrovia.weidacore.main.PrintHistoryActivity;
import com.syrovia.weidacore.main.SearchLabelActivity;
import com.syrovia.weidacore.main.SetLabelGroupActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.resources2.ColorResources;
import app.resources2.LayoutRes;
import app.resources2.StringIds;
import app.resources2.ViewIds;
import commonres.CommonStrings;
import com.syrovia.cloud.GlobalManager;
import app.storage.AppPaths;
import viewres.ViewColors;

/**
 * TemplateListItem
 * 模板列表项。
 */
public class TemplateListItem extends ItemBase {

    /**
     * 上层活动。
     */
    private final FragmentActivity activity;

    /**
     *文件路径
     */
    private final String filePath;

    /**
     * 是否选择模式。
     */
    private final boolean selectMode;

    /**
     * 模板所属账户
     */
    private final WdAccount account;

    /**
     * Selection state shown by the select marker in select mode; toggleSelected flips it.
     */
    private boolean selected;

    /**
     * 是否显示下方的工具条（删除、历史、分享、上传等）
     */
    private final boolean showBottomBar;

    /**
     * Name and icon passed to ItemBase are null; what the row shows comes from the template file.
     * account decides the preview padding and which buttons appear, and selectMode swaps the
     * toolbar for the select marker.
     */
    public TemplateListItem(FragmentActivity activity, String file, WdAccount account, boolean selectMode, boolean selected, boolean showBottomBar) {
        super(null, null);
        this.activity = activity;
        this.filePath = file;
        this.selectMode = selectMode;
        this.account = account;
        this.selected = selected;
        this.showBottomBar = showBottomBar;
    }

    /**
     * 设置标签分组信息。
     *
     * @param t  需设置分组的标签
     * @param gi 分组信息。
     */
    final void saveTemplateGroups(WdLabelTemplate t, String[] gi) {
        if (t == null) {
            return;
        }

        // The groups are stored as one comma-joined string, e.g. {"A","B"} gives "A,B", while null
        // or empty input gives "". The cache entry is then rewritten under this item's filePath.
        if (gi != null && gi.length > 0) {
            t.templateGroup = TextUtils.join(",", new ArrayList<>(Arrays.asList(gi)));
        } else {
            t.templateGroup = "";
        }

        WdLabelTemplateCache.reviseWdLabelTemplateByFilePath(t, filePath);
    }

    /**
     * Renders the preview to a PNG in TEMP_DIR named after the file's base name, e.g. base name
     * "shop" gives TEMP_DIR + "shop.png", and opens a share chooser for it. Rendering, saving and
     * starting the chooser all run on a new thread while the loading dialog, if one was created,
     * is shown.
     */
    private void shareImage(Context context,LabelView labelView,String mFileName){
        final Dialog loadingDialog = DialogHelper.createLoadingDialog(context,"");
        if(loadingDialog != null) {
            loadingDialog.show();
        }
        new Thread(() -> {
            labelView.refreshView(true);
            String baseName = FileUtils.getBaseName(mFileName);
            String sharedPath = AppPaths.TEMP_DIR+baseName+".png";
            Bitmap bitmap = labelView.renderBitmap(BaseControl.DrawResult.Share,0);
            DzBitmap.save(bitmap, sharedPath);
            Uri shareUri = FileUtils.getUriForFile(context, new File(sharedPath));
            Intent shareIntent = new Intent("android.intent.action.SEND");// 设置分享行为
            shareIntent.setType("image/png");
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            shareIntent.putExtra(Intent.EXTRA_STREAM, shareUri);
            context.startActivity(Intent.createChooser(shareIntent,context.getResources().getString(CommonStrings.DzCommon_share)));
            if(loadingDialog != null)
                loadingDialog.dismiss();
        }).start();
    }
    /**
     * Exports the label as a .wdfx package and shares it as a stream. TEMP_DIR is deleted first,
     * so files left by an earlier export or image share are not packed beside the new one. It is
     * recreated on the worker thread, and if that fails nothing is shared. The label is reloaded
     * from the view's file name with new LabelViewSettings instead of being taken from the view.
     */
    private void shareFile(Context context,LabelView mLabelView, String mFileName){
        if(mLabelView == null) return;
        String tempPath = AppPaths.TEMP_DIR;
        if(PathUtils.exists(tempPath)) PathUtils.deleteDirectory(tempPath);
        final Dialog loadingDialog = DialogHelper.createLoadingDialog(context,"");
        if(loadingDialog != null) {
            loadingDialog.show();
        }
        new Thread(() -> {
            if(PathUtils.createDirectory(AppPaths.TEMP_DIR)){
                LabelViewSettings settings = new LabelViewSettings(false);
                LabelControl labelControl = LabelControl.loadLabel(mLabelView.getFileName(),settings);
                File exportedFile = exportLabelFile(mFileName,labelControl);
                // An export that returns null or an empty file shares nothing; the dialog is still
                // dismissed below.
                if(exportedFile != null && exportedFile.length() > 0) {
                    Uri mWdfxUri = FileUtils.getUriForFile(context, exportedFile);
                    Intent shareIntent = new Intent("android.intent.action.SEND");// 设置分享行为
                    shareIntent.setType("text/plain");
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, mWdfxUri);
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, "MYFILE.wdfx");
                    context.startActivity(Intent.createChooser(shareIntent,context.getResources().getString(CommonStrings.DzCommon_share)));
                }
            }
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }).start();
    }

    /**
     * Returns without any action when the file is missing, there is no remote account or account
     * info, or the template cannot be loaded. With a factory-password login, target users are
     * first chosen in UploadSelectUserActivity and confirmed in UploadUserCallback. A
     * manager-password user confirms the single Upload action and uploads to their own user ID.
     * Any other login type does nothing.
     */
    private void uploadTemplate() {
        if (!FileUtils.isExistingFile(getFilePath()))
            return;

        WdAccount remoteAccount = WdAccountConfiguration.getWdRemoteAccount();
        if (remoteAccount == null || remoteAccount.accountInfo == null) {
            return;
        }

        WdLabelTemplate template = loadTemplate();
        if (template == null)
            return;
        List<WdLabelTemplate> list = new ArrayList<>();
        list.add(template);

        List<String> actionItems = new ArrayList<>();
        actionItems.add(ResourceUtils.getString(StringIds.DzCommon_upload));
        int loginType = remoteAccount.accountInfo.loginType;
        if (loginType == ActLoginType.WdLoginTypeFactoryByFactoryPSW.getValue() || loginType == ActLoginType.WdLoginTypeUserByFactoryPSW.getValue()) {
            // 厂商用户上传模版给用户
            UploadSelectUserActivity.start(TemplateListItem.this.activity, new UploadUserCallback(this, actionItems, remoteAccount, list));
        } else if (loginType == ActLoginType.WdLoginTypeUserByManagerPSW.getValue()) {
            AlertListDialog actionDialog = new AlertListDialog(null, actionItems, ResourceUtils.getColor(ViewColors.DZ_SYSTEM_ACTION_COLOR), index -> {
                // Index 0 is Upload, the only entry in actionItems.
                if (index == 0) {
                    // 上传标签模板宇自己同步
                    String userId = remoteAccount.accountInfo.userID;
                    List<String> uploadUsers = new ArrayList<>();
                    uploadUsers.add(userId);
                    remoteAccount.uploadLabelTemplateList(list, uploadUsers, this::onTemplateUploaded);
                }
            });
            ViewHandlers.getMainHandler().postDelayed(() -> {
                FragmentManager fm = this.activity.getSupportFragmentManager();
                actionDialog.show(fm, "LogoutTipDialog");
            }, 100);
        }
    }

    /**
     * 把标签及其附属文件复制到临时目录，返回生成的 .wdfx 文件。
     */
    private File exportLabelFile(String mFileName, LabelControl labelControl){
        if(labelControl == null) return null;
        if(StringUtils.isEmpty(mFileName)) return null;
        // The package is named after the template ID, not the file name. For example, ID "123"
        // gives TEMP_DIR + "123.wdfx".
        String appTempFilePath = AppPaths.TEMP_DIR + labelControl.getTemplateID() + ".wdfx";
        String baseName = FileUtils.getBaseName(mFileName);
        String dirName = "";
        // The source directory is chosen from the path segment. Online and Remote labels also add
        // their parent folder name, while Local uses LOCAL_DIR directly. A path that contains none
        // of the three segments returns null.
        if(StringUtils.contains(mFileName,"/Local/")){
            dirName = AppPaths.LOCAL_DIR;
        }else if(StringUtils.contains(mFileName,"/Online/")){
            String fileName = FileUtils.getParentName(mFileName)+ File.separator;
            dirName = AppPaths.ONLINE_DIR + fileName;
        }else if(StringUtils.contains(mFileName,"/Remote/")){
            String fileName = FileUtils.getParentName(mFileName)+ File.separator;
            dirName = AppPaths.REMOTE_DIR + fileName;
        }
        if(StringUtils.isEmpty(dirName)) return null;
        // Only plain files in dirName whose names start with the label's base name and end in
        // "_dtmp" are copied into TEMP_DIR beside the package.
        ArrayList<String> fileNames = listTempFiles(dirName,baseName);
        for(String name:fileNames){
            if(!StringUtils.endsWith(name, ".wdfx")){
                FileUtils.copyFile(dirName + name, AppPaths.TEMP_DIR+name);
            }
        }
        // With a data source, the images folder under IMAGE_DIR named after the data file's base
        // name is copied as well, e.g. data file "items.xls" gives IMAGE_DIR + "items.images". If
        // that copy or the save fails, control falls through to the plain save below.
        if(labelControl.hasDataSource(true)){
            String templateName = labelControl.getDataInfo().mFileName;
            String imagesPath = AppPaths.IMAGE_DIR + FileUtils.getBaseName(templateName) + ".images";
            if(PathUtils.copyDirectory(imagesPath,AppPaths.TEMP_DIR) && labelControl.saveToFile(appTempFilePath, true))
                return new File(appTempFilePath);
        }
        if(labelControl.saveToFile(appTempFilePath, true))
            return new File(appTempFilePath);
        return null;
    }
    /**
     * Returns bare names, not paths, of plain files directly inside path whose trimmed name starts
     * with baseName and that end with "_dtmp", e.g. baseName "shop" matches "shop_1_dtmp" but not
     * "shop.png". An empty argument, or a path that File.listFiles cannot list, gives an empty
     * list.
     */
    private ArrayList<String> listTempFiles(String path,String baseName){
        if(TextUtils.isEmpty(path) || TextUtils.isEmpty(baseName)) return new ArrayList<>();
        ArrayList<String> files = new ArrayList<>();
        // 拿到指定路径下的文件信息
        File f = new File(path);
        File[] paths = f.listFiles();
        if (paths != null) {
            for (File value : paths) {
                if (!value.isDirectory()) {
                    String fileName = value.getName();
                    if (fileName.trim().startsWith(baseName) && fileName.endsWith("_dtmp")) {
                        files.add(fileName);
                    }
                }
            }
        }
        return files;
    }
    /**
     * 根据模板所在目录返回用于显示的分组名称。
     *
     * @param t 模板。
     * @return String
     */
    private String getGroupName(WdLabelTemplate t) {
        if (t == null) {
            return "";
        }
        String direPath = t.direPath;
        if(direPath.contains("/Local/")){
            return ResourceUtils.getString(StringIds.DzDataController_cloud);
        }else if(direPath.contains("/Remote/")){
            return ResourceUtils.getString(StringIds.DzDataController_cloud);
        }else if(direPath.contains("/Online/")){
            // For Online templates the last path segment is read as an account user ID, e.g.
            // "/data/Online/42" gives "42". It is compared loosely with each child of the online
            // account, and the first match supplies the display name. No match, or a path with
            // none of the three segments, gives "".
            String[] nameFilter = direPath.split("/");
            String config = nameFilter[nameFilter.length-1];
            for (WdAccountInfo accountInfo : WdAccountConfiguration.getWdOnlineAccount().getChildWdAccountInfos().items) {
                if(StringUtils.equalsLoose(accountInfo.userID,config))
                    return accountInfo.displayGroupSecondName();
            }
        }
        return "";
    }

    /**
     * Flips the selection and calls refreshView so the select marker can follow.
     */
    public void toggleSelected() {
        this.selected = !this.selected;
        refreshView();
    }

    /**
     * Reports the row as not clickable to ItemBase; the card and the buttons get their own
     * listeners in initView.
     */
    @Override
    protected boolean isClickable() {
        return false;
    }

    /**
     * A newly inflated view gets a ViewHolder stored as its tag, and a recycled view takes its
     * holder back from the tag. Any visibility or listener this call does not set again keeps the
     * value left by the item that used the view before.
     */
    @Override
    protected View initView(View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view;
        if (null == convertView) {
            view = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.layout_all_label_templist, null);
            holder = new ViewHolder();
            holder.card = view.findViewById(ViewIds.layout_label);
            holder.labelView = view.findViewById(ViewIds.label_view_editor);
            holder.titleLayout = view.findViewById(ViewIds.item_label_title);
            holder.nameView = view.findViewById(ViewIds.item_label_name);
            holder.sizeView = view.findViewById(ViewIds.label_title_size);
            holder.bottomLayout1 = view.findViewById(ViewIds.label_bottom_view1);
            holder.bottomLayout2 = view.findViewById(ViewIds.label_bottom_view2);
            holder.uploadButton = view.findViewById(ViewIds.item_label_upload);
            holder.shareButton = view.findViewById(ViewIds.item_label_share);
            holder.historyButton = view.findViewById(ViewIds.item_label_history);
            holder.deleteButton = view.findViewById(ViewIds.item_label_delete);
            holder.setTemplateButton = view.findViewById(ViewIds.item_label_set_template);
            // The orange tint for the debug template button is applied only when the view is first
            // inflated.
            if(DzApplication.isDebuggable()){
                holder.setTemplateButton.setImageTintList(ColorStateList.valueOf(ResourceUtils.getColor(ColorResources.DZ_ORANGE_COLOR)));
            }
            holder.setGroupButton = view.findViewById(ViewIds.item_label_set_group);
            holder.selectButton = view.findViewById(ViewIds.img_select);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        holder.labelView.setGlobalManager(GlobalManager.sGlobalManager);
        WdLabelTemplate template = loadTemplate();
        // When the template cannot be loaded, the preview and both toolbars are hidden and the
        // card loses its listener, so a recycled row shows nothing from its earlier item.
        if (template == null) {
            holder.labelView.setVisibility(View.INVISIBLE);
            holder.nameView.setText("");
            holder.sizeView.setText("");
            holder.bottomLayout1.setVisibility(View.GONE);
            holder.bottomLayout2.setVisibility(View.GONE);
            holder.card.setOnClickListener(null);
            holder.card.setClickable(false);
            return view;
        }
        holder.labelView.setVisibility(View.VISIBLE);
        ViewGroup.LayoutParams labelViewParam = holder.labelView.getLayoutParams();
        int labelViewWidth = ScreenUtils.getScreenWidth(activity);
        int screenHeight = ScreenUtils.getScreenHeight(activity);
        float density = ScreenUtils.getDensity(activity);
        float padding;
        // Horizontal space kept free, in dp, scaled by density below. It is 160 for local and
        // official folders and for cloud logins other than manager- or normal-password users, and
        // 40 otherwise.
        if(account.isLocalDire() || account.isOfficialDire()){
            padding = 160;
        }else if(account.isCloudDire()){
            int loginType = account.accountInfo.loginType;
            if( loginType!= ActLoginType.WdLoginTypeUserByManagerPSW.getValue() && loginType!= ActLoginType.WdLoginTypeUserByNormalPSW.getValue()){
                padding = 160;
            }else
                padding = 40;
        }else {
            padding = 40;
        }
        // E.g. a 1080 px screen at density 3 with padding 160 leaves 1080 - 480 = 600 px, and a 50
        // x 30 template then gets a height of 600 * 30 / 50 = 360 px, keeping the template's
        // aspect ratio.
        labelViewWidth = (int) (labelViewWidth - density * padding);
        int labelViewHeight = (int) (labelViewWidth * template.templateHeight / template.templateWidth);
        int tempLabelViewWidth = labelViewWidth;
        int tempLabelViewHeight = labelViewHeight;
        // 预览高度最多占屏幕高度的 40%，超出时按比例缩小
        if (tempLabelViewHeight > screenHeight * 0.4) {
            // Continuing the example on an 800 px tall screen: 360 > 320, so the height becomes
            // 320 and the width 320 * 50 / 30 = 533 px.
            tempLabelViewHeight = (int) (screenHeight * 0.4);
            tempLabelViewWidth = (int) (screenHeight * 0.4 * template.templateWidth / template.templateHeight);
        }
        labelViewParam.width = tempLabelViewWidth;
        labelViewParam.height = tempLabelViewHeight;
        holder.labelView.setLayoutParams(labelViewParam);

        // The name, size, buttons and listeners are bound only when the preview file loads; if
        // loading fails they keep whatever the view held before.
        if (holder.labelView.loadLabelFromName(getFilePath())) {
            holder.labelView.getLabelControl().setSupportRibbonColor(true);
            String name = template.displayTemplateName();
            String sizeStr = new EditorLength(template.templateWidth).toSimpleString() + " x " + new EditorLength(template.templateHeight).toSimpleString();
            // Only the search screen appends the group name, in parentheses, to the size text.
            if (activity instanceof SearchLabelActivity) {
                sizeStr = sizeStr + String.format("(%s)", getGroupName(template));
            }
            holder.nameView.setText(name);
            holder.sizeView.setText(sizeStr);
            if (holder.titleLayout != null) {
                holder.titleLayout.setBackgroundColor(ResourceUtils.getColor(ColorResources.DZ_LABEL_TITLE_COLOR));
                // Only local templates show the group button, which opens the group picker; the
                // result returns through TemplateGroupCallback. Official and cloud accounts hide
                // the button, and any other kind leaves it unchanged.
                if (account.isLocalDire()) {
                    holder.setGroupButton.setVisibility(View.VISIBLE);
                    holder.setGroupButton.setOnClickListener(v -> SetLabelGroupActivity.start(activity, template.templateGroup, new TemplateGroupCallback(this, template)));
                }else if(account.isOfficialDire()){
                    holder.setGroupButton.setVisibility(View.GONE);
                }else if(account.isCloudDire()){
                    holder.setGroupButton.setVisibility(View.GONE);
                }
            }
            // Select mode shows the second bottom layout and makes the card call onTemplateClick.
            // Otherwise the first layout appears only when showBottomBar is set, and the card
            // listener is not cleared.
            if (selectMode) {
                holder.card.setOnClickListener(v -> onTemplateClick(template));
                holder.bottomLayout2.setVisibility(View.VISIBLE);
                holder.bottomLayout1.setVisibility(View.GONE);
            } else {
                if(showBottomBar)
                    holder.bottomLayout1.setVisibility(View.VISIBLE);
                else
                    holder.bottomLayout1.setVisibility(View.GONE);
                holder.bottomLayout2.setVisibility(View.GONE);
            }
            if (!selectMode) {
                if(holder.uploadButton != null) {
                    // Upload is offered only when the remote account allows template updates. In
                    // select mode the button is made invisible rather than gone, so it still takes
                    // up its space.
                    if(WdAccountConfiguration.getWdRemoteAccount().canUpdateLabelTemplate()) {
                        holder.uploadButton.setVisibility(View.VISIBLE);
                        holder.uploadButton.setOnClickListener(v -> uploadTemplate());
                    }else {
                        holder.uploadButton.setVisibility(View.GONE);
                    }
                }
            }else {
                holder.uploadButton.setVisibility(View.INVISIBLE);
            }
            if (holder.historyButton != null) {
                holder.historyButton.setOnClickListener(view12 -> {
                    PrintHistoryActivity.launch(activity, filePath, null);
                });
            }
            if (holder.shareButton != null) {
                // The action sheet has two entries: position 0 exports and shares the label
                // package, and position 1 shares a rendered image. Cancel and any other position
                // do nothing.
                holder.shareButton.setOnClickListener(view1 -> {
                    new AlertView(null, null, ResourceUtils.getString(CommonStrings.DzCommon_cancel), null,
                            new String[]{activity.getResources().getString(StringIds.wd_share_dialog_label), activity.getResources().getString(StringIds.wd_share_dialog_bitmap)},
                            activity, AlertView.Style.ActionSheet, (o, position) -> {
                        switch (position) {
                            case 0: {
                                shareFile(activity, holder.labelView, getFilePath());
                                break;
                            }
                            case 1: {
                                shareImage(activity, holder.labelView, getFilePath());
                                break;
                            }
                            default:
                                break;
                        }
                    }).setOnDismissListener(o -> {
                    }).show();
                });
            }
            if (!selectMode) {
                if (holder.deleteButton != null) {
                    // The one-item list and the confirmation are built on each draw and capture
                    // this template. Delete is shown only when the item's own account allows
                    // template updates, and onTemplateRemoved is passed as the completion
                    // callback.
                    List<WdLabelTemplate> list = new ArrayList<>();
                    list.add(template);
                    if(account.canUpdateLabelTemplate()){
                        holder.deleteButton.setVisibility(View.VISIBLE);
                        holder.deleteButton.setOnClickListener(v -> {
                            new AlertView(ResourceUtils.getString(StringIds.wd_tip_operation_cannot_resumed), null,
                                    ResourceUtils.getString(CommonStrings.DzCommon_cancel), new String[]{ResourceUtils.getString(StringIds.wd_delete_template)},
                                    null, activity, AlertView.Style.ActionSheet, (o, index) -> {
                                switch (index) {
                                    case 0:
                                        account.removeLabelTemplateList(list, this::onTemplateRemoved);
                                        break;
                                    default:
                                        break;
                                }
                            }).setOnDismissListener(o -> {
                            }).show();
                        });
                    }else {
                        holder.deleteButton.setVisibility(View.GONE);
                    }
                }
            } else {
                holder.deleteButton.setVisibility(View.INVISIBLE);
            }
            // Debug builds show the set-template action for non-local accounts; it calls
            // onSetTemplate with the account and template.
            if(DzApplication.isDebuggable() && !account.isLocalDire()){
                holder.setTemplateButton.setVisibility(View.VISIBLE);
                holder.setTemplateButton.setOnClickListener(v->onSetTemplate(account, template));
            }
            // The select marker mirrors the selected field on every draw in select mode.
            if (selectMode) {
                holder.selectButton.setVisibility(View.VISIBLE);
                holder.selectButton.setSelected(selected);

            }
        }

        return view;
    }

    /**
     * Child views of one row, kept as the row's tag so a recycled view skips the findViewById
     * lookups.
     */
    public static class ViewHolder {
        private CardView card;
        private LabelView labelView;
        private LinearLayout titleLayout;
        private TextView nameView;
        private TextView sizeView;

        // 2 in 1 显示的下部布局
        private LinearLayout bottomLayout1;        // 普通布局
        private LinearLayout bottomLayout2;        // 用于选择的布局

        // 分享
        private IOSImageView shareButton;

        // 上传
        private IOSImageView uploadButton;

        // 历史记录
        private IOSImageView historyButton;

        // 删除按钮
        private IOSImageView deleteButton;

        // 分组按钮
        private IOSImageView setGroupButton;

        // 设置模板
        private IOSImageView setTemplateButton;

        // 选择标记
        private IOSImageView selectButton;

    }

    public String getFilePath() {
        return filePath;
    }

    /**
     * Each call looks the template up again through the cache by file path; initView and
     * uploadTemplate both call it.
     */
    public WdLabelTemplate loadTemplate() {
        return WdLabelTemplateCache.loadWdLabelTemplateByFilePath(filePath);
    }

    /**
     * Empty here: called after a confirmed delete and on card clicks in select mode, and can be
     * overridden.
     */
    public void onTemplateRemoved() {}
    public void onTemplateClick(WdLabelTemplate wdLabelTemplate) {}

    /**
     * Receives the group picker's result. A non-String result is ignored. A String such as "A,B"
     * is split into {"A","B"} and stored through saveTemplateGroups on the owning item, and an
     * empty String splits into one empty entry, which is stored as "".
     */
    class TemplateGroupCallback extends DzActivity.ActivityCallback {

        final TemplateListItem owner;
        final WdLabelTemplate template;

        TemplateGroupCallback(TemplateListItem owner, WdLabelTemplate template) {
            this.owner = owner;
            this.template = template;
        }

        @Override
        public void onOk(Activity activity, Object result) {
            if (!(result instanceof String))
                return;

            String selectedString = (String) result;
            String[] array = selectedString.split(",");
            owner.saveTemplateGroups(template, array);
        }
    }

    /**
     * Receives the users chosen in UploadSelectUserActivity and then shows the Upload
     * confirmation. On index 0 the templates are uploaded to those users, and the remote template
     * list is refreshed once the upload finishes. Any other result type is ignored after the base
     * onOk call.
     */
    class UploadUserCallback extends DzActivity.ActivityCallback {

        final TemplateListItem owner;
        final List actionItems;
        final WdAccount remoteAccount;
        final List templates;

        UploadUserCallback(TemplateListItem owner, List actionItems, WdAccount remoteAccount, List templates) {
            this.owner = owner;
            this.actionItems = actionItems;
            this.remoteAccount = remoteAccount;
            this.templates = templates;
        }

        @Override
        public void onOk(Activity activity, Object result) {
            super.onOk(activity, result);
            if (result instanceof UploadSelectUserActivity.SelectResult) {
                UploadSelectUserActivity.SelectResult selectedResult = (UploadSelectUserActivity.SelectResult) result;
                List uploadUsers = selectedResult.users;
                AlertListDialog actionDialog = new AlertListDialog(null, actionItems, ResourceUtils.getColor(ViewColors.DZ_SYSTEM_ACTION_COLOR), index -> {
                    if (index == 0) {
                        remoteAccount.uploadLabelTemplateList(templates, uploadUsers, remoteAccount::refreshLabelTemplateList);
                    }
                });
                ViewHandlers.getMainHandler().postDelayed(() -> {
                    FragmentManager fm = this.owner.activity.getSupportFragmentManager();
                    actionDialog.show(fm, "LogoutTipDialog");
                }, 100);
            }
        }
    }

    /**
     * Empty callback passed to the upload of a manager-password user's own templates.
     */
    public void onTemplateUploaded() {

    }

    /**
     * Empty here; the debug set-template button calls it with the row's account and template.
     */
    public void onSetTemplate(WdAccount account, WdLabelTemplate template) {

    }
}
