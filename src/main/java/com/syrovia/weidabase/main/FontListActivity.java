/*
 * Screen that lists fonts in groups, lets the user pick, download or delete them, and imports font
 * files from other apps. FontManager's font infos are split into three kinds of group: a
 * per-language common group read from preferences, the server's own groups, and an other group of
 * fonts that have a local file. These are held in the parallel lists groupNames and groupFonts.
 * refreshFonts rebuilds those lists, then the group adapter, then the font list, whose
 * FontItemActions rows are kept in fontItemMap so status messages can update a single row. start
 * must set the static current font and select mode before the activity is created.
 */
package com.syrovia.weidabase.main;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ids.StringIds;
import app.storage.AppPaths;
import app.res.ColorResources;
import app.res.DrawableIds;
import res.Layout;
import app.res.StringResources;
import app.res.ViewIds;
import app.ui.guide.GuideManager;
import app.ui.item.FontListItem;

import com.syrovia.cloud.ApiResult;
import com.syrovia.cloud.font.Font;
import com.syrovia.cloud.font.FontManager;
import com.syrovia.common.DzApplication;
import com.syrovia.common.ExternalAppLauncher;
import com.syrovia.common.FileUtils;
import com.syrovia.common.StringUtils;
import com.syrovia.common.ToastUtils;
import com.syrovia.view.DzActivity;
import com.syrovia.view.DzListView;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.dialog.SelectImageButtonDialog;
import com.syrovia.view.ios.IOSImageView;
import com.syrovia.view.menu.ItemMode;
import com.syrovia.view.menu.ItemsBuilder;
import com.syrovia.view.menu.MarginItem;
import com.syrovia.view.menu.ItemBase;
import com.syrovia.weidabase.adapter.FontGroupAdapter;
import com.syrovia.weidabase.base.BaseActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FontListActivity extends BaseActivity {

    /**
     * Static so that start can set it before the activity exists; the value persists for later
     * instances until start runs again.
     */
    protected static boolean selectMode;
    protected static String currentFontName;
    protected Handler uiHandler;
    /**
     * The language code is appended, e.g. a code zh gives KEY_COMMON_FONTS_zh, so each language
     * keeps its own common list.
     */
    private final String commonKeyPrefix = "KEY_COMMON_FONTS_";

    private TextView titleView;
    private FontGroupAdapter fontAdapter;
    private DzListView fontListView;
    private TextView importButton;
    private LinearLayout emptyLayout;
    private TextView tipView;
    private LinearLayout importLayout;
    /**
     * Ties the file chooser launched in onSetFontClick to the import branch of onActivityResult.
     */
    private final int importRequestCode = 123;
    private final String separator = ";";
    /**
     * Caps both the stored name list in addCommonFont and the common group built in
     * loadCommonFonts.
     */
    private final int maxCommonFonts = 21; // 最大常用字体数量

    private List<FontManager.FontStatusInfo> commonFonts; // 常用字体数据
    private List<String> localFontFiles;// 本地字体文件名集合

    private List<String> groupNames;// 字体分组名称列表
    private List<List<FontManager.FontStatusInfo>> groupFonts; // 字体分组数据

    private boolean editMode = false;//是否编辑模式

    /**
     * Index into groupFonts of the shown group. updateGroupAdapter sets it to -1 for placeholder
     * positions, which refreshFontList shows as empty.
     */
    private int selectedGroupIndex = 0; // 选中状态
    /**
     * Package-private so that FontItemActions can write it when a download starts.
     */
    int selectedFontIndex = 0;// 选中状态

    /**
     * Both refreshFontList and onFontStatusChanged pass names through StringUtils.upperKey, so
     * their keys match. The map holds only the rows of the last built list.
     */
    protected final Map<String, FontListItem> fontItemMap = new HashMap<>();

    //================================Start========界面逻辑========Start========
    private void initViews() {
        titleView = findViewById(ViewIds.title_mainname);
        RecyclerView groupView = findViewById(ViewIds.rv_font_group);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        groupView.setLayoutManager(linearLayoutManager);
        // A group tap selects that group, repaints the highlight and rebuilds the font list from
        // the groups already built, without reloading data.
        fontAdapter = new FontGroupAdapter() {
            @Override
            public void onItemClick(int position, String item) {
                selectedGroupIndex = position;
                updateGroupAdapter();
                refreshFontList();
            }
        };
        groupView.setAdapter(fontAdapter);
        fontListView = findViewById(ViewIds.rv_font_list);
        importButton = findViewById(ViewIds.btn_import_font);
        IOSImageView view_back = findViewById(ViewIds.title_backicon_only);
        view_back.setVisibility(View.VISIBLE);
        view_back.setOnClickListener(v -> onBackPressed());
        emptyLayout = findViewById(ViewIds.empty_view);
        tipView = findViewById(ViewIds.tip_content);
        importLayout = findViewById(ViewIds.layout_import_font);

        showFontList();
    }

    private void showEmptyView() {
        emptyLayout.setVisibility(View.VISIBLE);
        tipView.setText(ResourceUtils.getString(StringResources.wd_no_font_was_found));
        fontListView.setVisibility(View.GONE);
    }


    private void showFontList() {
        emptyLayout.setVisibility(View.GONE);
        fontListView.setVisibility(View.VISIBLE);
    }
    //================================End========界面逻辑========End========

    //================================Start========数据逻辑========Start========

    //加载常用字体数据
    private void loadCommonFonts() {

        // A fresh list is assigned before any early return, so buildFontGroups sees an empty list
        // rather than a stale one when nothing is stored or no font infos exist.
        commonFonts = new ArrayList<>();

        String configuredLanguageCode = DzApplication.getLanguage().code;
        // The stored value is font names joined by the separator. For example, "A;B"
        // yields the names A and B.
        String storedCommonFonts = (String) DzApplication.prefs.get(commonKeyPrefix + configuredLanguageCode, "");

        if (StringUtils.isEmpty(storedCommonFonts))
            return;

        String[] fontNames = storedCommonFonts.split(this.separator);

        ApiResult.VersionItems versionItems = FontManager.getFontInfos();
        if (null == versionItems) {
            return;
        }
        List<Font.FontInfo> visibleFonts = versionItems.items;
        if (null == visibleFonts || visibleFonts.isEmpty()) {
            return;
        }

        // Indexes the current font infos by name so each stored name resolves in one lookup.
        // Stored names that are no longer offered are skipped.
        Map<String, Font.FontInfo> fontInfoMap = new HashMap<>();
        for (Font.FontInfo fontInfo : visibleFonts) {
            fontInfoMap.put(fontInfo.fontName, fontInfo);
        }

        // Walks the names in stored order, which addCommonFont keeps most recent first, so recent
        // fonts head the common group.
        for (String fontName : fontNames) {
            if (!fontInfoMap.containsKey(fontName)) {
                continue;
            }
            Font.FontInfo fontInfo = fontInfoMap.get(fontName);
            FontManager.FontStatusInfo statusInfo = FontManager.getFontStatus(fontInfo);
            if (null == statusInfo) {
                continue;
            }
            FontManager.FontStatus fontStatus = statusInfo.fontStatus;
            if (fontStatus == null)
                continue;

            // Only available fonts enter the group, up to maxCommonFonts. A stored name whose font
            // is not yet available is skipped here but stays in preferences.
            if (fontStatus == FontManager.FontStatus.IsAvailable && commonFonts.size() < maxCommonFonts) {
                commonFonts.add(statusInfo);
            }
        }
    }

    //加载本地字体文件名
    private void loadLocalFontFiles() {
        String languageCode = DzApplication.getLanguage().code;
        // Names of the files in the language-specific font folder, handed to every row by
        // refreshFontList; they are loaded only in onCreate.
        localFontFiles = FileUtils.listFileNames(FileUtils.appendSeparator(AppPaths.FONT_DIR + languageCode));
    }

    //查找字体文件路径
    private String findFontFile(Font.FontInfo fontInfo) {
        if (null == fontInfo) {
            return null;
        }
        // Looks in the font folder itself, not the language subfolder, and tries the extensions in
        // order. For a font named X it returns the X.ttf path if that file exists, else X.ttc,
        // else X.otf, else null.
        String baseName = AppPaths.FONT_DIR + fontInfo.fontName;
        String filePath = baseName + ".ttf";
        if (FileUtils.isExistingFile(filePath)) {
            return filePath;
        }
        filePath = baseName + ".ttc";
        if (FileUtils.isExistingFile(filePath)) {
            return filePath;
        }
        filePath = baseName + ".otf";
        if (FileUtils.isExistingFile(filePath)) {
            return filePath;
        }
        return null;
    }

    private boolean isFontSelected(String fontName) {
        if (StringUtils.isEmpty(fontName)) {
            return false;
        }
        fontName = FileUtils.getBaseName(fontName);

        // The result becomes a row's offline mode. Every font counts while the other group is
        // selected; in the common group, only fonts whose name loosely matches one in the other
        // group count.
        int otherGroupIndex = groupNames.indexOf(ResourceUtils.getString(StringResources.str_user_other_font));
        if (otherGroupIndex == selectedGroupIndex) {
            // 其他字体分组
            return true;
        }

        if (otherGroupIndex < 0 || null == groupFonts || groupFonts.size() <= otherGroupIndex) {
            return false;
        }

        List<FontManager.FontStatusInfo> otherGroupFonts = groupFonts.get(otherGroupIndex);
        if (null == otherGroupFonts || otherGroupFonts.isEmpty()) {
            return false;
        }

        int commonGroupIndex = groupNames.indexOf(ResourceUtils.getString(StringResources.str_user_common_font));
        // Any selected group other than common and other yields false from here on.
        if (commonGroupIndex != selectedGroupIndex) {
            // 非常用分组
            return false;
        }

        // 常用分组
        for (FontManager.FontStatusInfo fontInfo : otherGroupFonts) {
            if (StringUtils.equalsLoose(fontName, fontInfo.fontInfo.fontName)) {
                // 通过字体名判断离线字体
                return true;
            }
        }

        return false;
    }


    private List<FontManager.FontStatusInfo> getVisibleFonts() {
        // Builds a new list on each call. In edit mode only IsAvailable fonts are kept, e.g. a
        // group of three fonts with one still downloading shows two.
        List<FontManager.FontStatusInfo> visibleFonts = new ArrayList<>();

        if (null != groupFonts && groupFonts.size() > selectedGroupIndex) {
            for (FontManager.FontStatusInfo fontInfo : groupFonts.get(selectedGroupIndex)) {
                if (editMode) {
                    //编辑模式只显示已下载的字体
                    if (fontInfo.fontStatus == FontManager.FontStatus.IsAvailable) {
                        visibleFonts.add(fontInfo);
                    }
                } else {
                    visibleFonts.add(fontInfo);
                }
            }
        }
        return visibleFonts;
    }

    //================================End========数据逻辑========End========

    private void refreshFonts(boolean refreshSelectedFont) {
        // Order matters: buildFontGroups takes the common group from loadCommonFonts, the adapter
        // clamps the selected index, and refreshFontList then reads that clamped index.
        loadCommonFonts();// 加载常用字体数据
        buildFontGroups(refreshSelectedFont);//分组
        updateGroupAdapter();
        refreshFontList();

    }

    private void updateEditLayout() {
        if (editMode) {
            //编辑模式不显示导入按钮
            importLayout.setVisibility(View.GONE);
        } else
            importLayout.setVisibility(View.VISIBLE);
    }

    private void buildFontGroups(boolean refreshSelectedFont) {

        // Both lists are replaced together and stay index-aligned for real groups. The common
        // group comes first, but only when it has fonts.
        groupNames = new ArrayList<>();
        groupFonts = new ArrayList<>();
        if (null != commonFonts && !commonFonts.isEmpty()) {
            groupNames.add(ResourceUtils.getString(StringResources.str_user_common_font));
            groupFonts.add(commonFonts);
        }

        ApiResult.VersionItems versionItems = FontManager.getFontInfos();
        if (null == versionItems) {
            return;
        }
        List<Font.FontInfo> visibleFonts = versionItems.items;
        if (null == visibleFonts) {
            return;
        }

        List<FontManager.FontStatusInfo> otherFonts = new ArrayList<>();
        for (int i = 0; i < visibleFonts.size(); i++) {
            Font.FontInfo fontInfo = visibleFonts.get(i);
            String fontFlag = fontInfo.fontFlag;
            if (fontFlag != null) {
                try {
                    // The flag is a decimal string tested for bit 0x80. For example, "130" gives
                    // 130 & 0x80 = 128 and takes this path, while "5" gives 0 and is grouped
                    // normally. A value that is not a number throws, is caught, and the font falls
                    // through to normal grouping.
                    int flag = Integer.parseInt(fontFlag);
                    if ((flag & 0x80) == 128) {
                        // 带 0x80 标记的字体只在本地有可用字体文件时列入其他字体
                        String fileName = findFontFile(fontInfo);
                        if (!StringUtils.isEmpty(fileName)) {
                            FontManager.FontStatusInfo statusInfo = FontManager.getFontStatus(fontInfo);
                            if (statusInfo == null) {
                                continue;
                            }
                            FontManager.FontStatus fontStatus = statusInfo.fontStatus;
                            if (fontStatus == null || fontStatus != FontManager.FontStatus.IsAvailable) {
                                continue;
                            }
                            otherFonts.add(statusInfo);
                        }
                        // Flagged fonts never enter a server group, whether or not a file was
                        // found.
                        continue;
                    }
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }

            // Unflagged fonts join their server group even if not yet downloaded. A group is
            // created the first time its name is seen, so groups follow the order of the font
            // infos.
            FontManager.FontStatusInfo fontStatusInfo = FontManager.getFontStatus(fontInfo);

            String group = StringUtils.objectToString(fontInfo.groupName);
            if (!groupNames.contains(group)) {
                groupNames.add(group);
                List<FontManager.FontStatusInfo> aGroup = new ArrayList<>();
                groupFonts.add(aGroup);
            }
            int groupIndex = groupNames.indexOf(group);

            // With refreshSelectedFont true, as on the first load from onCreate, the group and
            // position of currentFontName become the selection. The non-short-circuit & evaluates
            // both operands but gives the same result as &&.
            if (StringUtils.equalsNullable(fontInfo.fontName, currentFontName) & refreshSelectedFont) {
                selectedGroupIndex = groupIndex;
            }

            List<FontManager.FontStatusInfo> aGroup = groupFonts.get(groupIndex);
            if (aGroup != null) {
                aGroup.add(fontStatusInfo);
                if (StringUtils.equalsNullable(fontInfo.fontName, currentFontName) & refreshSelectedFont) {
                    selectedFontIndex = aGroup.indexOf(fontStatusInfo);
                }
            }

        }

        // The server-provided other group is removed from its position and re-appended at the end.
        // Only its available fonts with a local file are merged after the 0x80-flagged ones. The
        // group's name moves together with its list, so names and lists stay in step.
        int oIndex = groupNames.indexOf(ResourceUtils.getString(StringResources.str_user_other_font));
        if (oIndex >= 0 && oIndex < groupFonts.size()) {
            List<FontManager.FontStatusInfo> oGroup = groupFonts.get(oIndex);
            if (oGroup != null) {
                for (int i = 0; i < oGroup.size(); i++) {
                    FontManager.FontStatusInfo fontStatusInfo = oGroup.get(i);
                    if (fontStatusInfo.fontStatus != FontManager.FontStatus.IsAvailable) {
                        continue;
                    }
                    String fileName = findFontFile(fontStatusInfo.fontInfo);
                    if (!StringUtils.isEmpty(fileName)) {
                        otherFonts.add(fontStatusInfo);
                    }
                }
            }
            groupFonts.remove(oIndex);
            groupNames.remove(oIndex);
        }

        // The other group is added at the end only if some font survives, which keeps the counts aligned.
        if (!otherFonts.isEmpty()) {
            groupNames.add(ResourceUtils.getString(StringResources.str_user_other_font));
            groupFonts.add(otherFonts);
        }

        // Three blank names pad the group list after all real groups. They have no entry in
        // groupFonts, and updateGroupAdapter treats the tail as not selectable.
        groupNames.add("");
        groupNames.add("");
        groupNames.add("");
    }

    private void updateGroupAdapter() {
        if (null != groupNames && !groupNames.isEmpty()) {
            fontAdapter.setItems(groupNames);
            // With two real groups the list holds five names, so indices above 2 become -1. Index
            // 2 is kept, but it is beyond groupFonts, so refreshFontList shows the empty view.
            if (selectedGroupIndex > groupNames.size() - 3) {
                // 末尾三个空白占位项不可选中
                selectedGroupIndex = -1;
            }
            fontAdapter.setSelectedPosition(selectedGroupIndex);
            fontAdapter.notifyDataSetChanged();
        }

    }

    private void updateTexts() {
        titleView.setText(ResourceUtils.getString(StringResources.wd_font_management));
        importButton.setText(ResourceUtils.getString(StringResources.wd_import_font));
        updateTitleOption();
    }

    private void updateTitleOption() {
        // The option reads finish while editing and edit otherwise; onTitleOptionClick toggles the
        // mode.
        setOption(this.editMode ? StringResources.wd_finish : StringResources.DzCommon_edit);
        setOptionTextColor(ResourceUtils.getColor(ColorResources.DZ_DARK_GRAY_COLOR));
    }

    //================================Start========跳转========Start========
    public static void start(Context context, String crtFontName, boolean selectFont, DzActivity.ActivityCallback callback) {
        // Kept in static fields because the launch call carries only the class, context and
        // callback; onCreate and the rows read them afterwards.
        currentFontName = crtFontName;
        selectMode = selectFont;
        DzActivity.launchActivity(FontListActivity.class, context, callback);
    }

    protected void confirm(Font.FontInfo fontInfo) {
        // Passes the font to setActivityResult; FontItemActions calls this just before finishing.
        setActivityResult(fontInfo);
    }
    //================================End========跳转========End========

    //================================Start========生命周期========Start========
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (null == data) {
            return;
        }
        if (requestCode == importRequestCode) {// 导入字体文件
            // The picked URI becomes a file path, and the file is moved into the font folder under
            // its own name. Any existing file with that name is deleted first, so the move
            // replaces it.
            String filePath = FileUtils.getPathFromUri(this, data.getData());
            String name = FileUtils.getFileName(filePath);
            String target = AppPaths.FONT_DIR + name;
            FileUtils.deleteFile(target);
            if (FileUtils.moveFile(filePath, target)) {
                // After a successful move the font infos are reloaded and a WhatFontList code is
                // sent, which the handler from onCreate turns into refreshFonts(false).
                FontManager.refreshFontInfos(new FontManager.OnRefreshFontCallback() {
                    @Override
                    public void onSuccess(int count) {
                        ToastUtils.cancel();
                        ToastUtils.show(ResourceUtils.getString(StringIds.DzDataController_font_file_received));
                    }

                    @Override
                    public void onFailed() {

                    }
                });
                // 通知字体已改变
                FontManager.piFontChanged.sendCode(FontManager.WhatFontList);
            }
            // The source path is shown in a toast whether or not the move succeeded.
            ToastUtils.show(filePath);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Layout.activity_fontlist);
        // Order matters: rows need the local file names, and refreshFonts needs the views. The
        // first refresh selects the current font's group and row.
        loadLocalFontFiles();
        initViews();
        updateTexts();
        refreshFonts(true);

        // Bound to the main looper so that FontManager notifications can touch views.
        uiHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case FontManager.WhatFontList:
                        // 刷新字体列表
                        refreshFonts(false);
                        break;
                    // A status message updates one row in place. A DownloadingInfo at 100 percent
                    // also rebuilds the groups, because availability decides membership of the
                    // common and other groups.
                    case FontManager.WhatFontStatus:
                        onFontStatusChanged((FontManager.FontStatusInfo) msg.obj);
                        if (msg.obj instanceof FontManager.DownloadingInfo) {
                            if (((FontManager.DownloadingInfo) msg.obj).percent == 100) {
                                refreshFonts(false);
                            }
                        }
                        break;
                }
            }
        };
        // 监听字体状态改变事件
        FontManager.piFontChanged.addHandler(uiHandler);

        FontManager.checkFontVersion(true);
        showImportGuide();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the handler added in onCreate so that font messages stop reaching this
        // finished activity.
        FontManager.piFontChanged.removeHandler(uiHandler);
        GuideManager.removeOverlay();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads font infos each time the screen returns to the foreground, without a callback.
        FontManager.refreshFontInfos(null);
    }
    //================================End========生命周期========End========

    //================================Start========操作========Start========
    //选择字体文件来源
    public void onSetFontClick(View view) {

        // Icons and labels are built in the same order, so position 0 is QQ, 1 is WeChat and 2 is
        // the file picker.
        List<Drawable> actionImages = new ArrayList<>();
        actionImages.add(ResourceUtils.getDrawable(DrawableIds.file_qq));
        actionImages.add(ResourceUtils.getDrawable(DrawableIds.file_wechat));
        actionImages.add(ResourceUtils.getDrawable(DrawableIds.file_file));

        List<String> actions = new ArrayList<>();
        actions.add(ResourceUtils.getString(StringResources.wb_select_file_source_qq));
        actions.add(ResourceUtils.getString(StringResources.wb_select_file_source_wechat));
        actions.add(ResourceUtils.getString(StringResources.wb_select_file_source_file));

        SelectImageButtonDialog selectLabelFormatFileDialog = new SelectImageButtonDialog(
                ResourceUtils.getString(StringResources.wb_select_file_source),
                actionImages,
                actions,
                new SelectImageButtonDialog.ActionListener() {
                    @Override
                    public void onActionItemClick(int position) {
                        switch (position) {
                            case 0:
                                ExternalAppLauncher.openQq(FontListActivity.this);
                                break;
                            case 1:
                                ExternalAppLauncher.openWeChat(FontListActivity.this);
                                break;
                            case 2:
                            // Any other position also opens the system content chooser for all
                            // file types; its result returns to onActivityResult under
                            // importRequestCode.
                            default:
                                // 设置intent的Action属性
                                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                                // 设置intent的Type属性
                                intent.setDataAndType(Uri.parse(Environment.
                                        getExternalStorageDirectory().getPath()), "*/*");
                                // 设置启动文件管理(或文件选择)的Activity的Action
                                startActivityForResult(Intent.createChooser(intent, "Import Font"), importRequestCode);
                                break;
                        }
                    }
                }
        );
        selectLabelFormatFileDialog.show(getSupportFragmentManager(), "ImportFileFragment");
    }

    final void addCommonFont(Font.FontInfo changedFont) {
        if (null == changedFont) {
            return;
        }

        // Keeps the stored list most recent first. For example, stored A;B;C with B added becomes
        // B;A;C, and a 22nd distinct name pushes out the last one.
        String fontName = changedFont.fontName;

        String configuredLanguageCode = DzApplication.getLanguage().code;
        String storedCommonFonts = (String) DzApplication.prefs.get(commonKeyPrefix + configuredLanguageCode, "");
        List<String> commonNames = new ArrayList<>();
        if (!StringUtils.isEmpty(storedCommonFonts))
            commonNames.addAll(Arrays.asList(storedCommonFonts.split(this.separator)));

        commonNames.remove(fontName);
        commonNames.add(0, fontName);
        if (commonNames.size() > maxCommonFonts) {
            commonNames = commonNames.subList(0, maxCommonFonts);
        }

        String newCommonFonts = TextUtils.join(this.separator, commonNames);
        DzApplication.prefs.put(commonKeyPrefix + configuredLanguageCode, newCommonFonts);
    }

    final void removeCommonFont(Font.FontInfo changedFont) {
        if (null == changedFont) {
            return;
        }

        String fontName = changedFont.fontName;

        String configuredLanguageCode = DzApplication.getLanguage().code;
        String storedCommonFonts = (String) DzApplication.prefs.get(commonKeyPrefix + configuredLanguageCode, "");
        List<String> commonNames = new ArrayList<>();
        if (!StringUtils.isEmpty(storedCommonFonts))
            commonNames.addAll(Arrays.asList(storedCommonFonts.split(this.separator)));

        // Removing the last name stores an empty string, which loadCommonFonts treats as having no
        // common fonts.
        commonNames.remove(fontName);

        String newCommonFonts = TextUtils.join(this.separator, commonNames);
        DzApplication.prefs.put(commonKeyPrefix + configuredLanguageCode, newCommonFonts);
    }

    @Override
    public void onTitleOptionClick(View option) {
        // Toggling edit mode hides or shows the import area and rebuilds the rows in delete mode,
        // keeping the current group selection.
        editMode = !editMode;
        updateTitleOption();
        updateEditLayout();
        refreshFonts(false);
    }

    /**
     * 刷新字体状态
     */
    protected void onFontStatusChanged(FontManager.FontStatusInfo fontStatusInfo) {
        // The key is formed the same way refreshFontList stores it; fonts that are not in the
        // shown list are ignored.
        String notifiedFontNameExpression = StringUtils.upperKey(fontStatusInfo.fontInfo.fontName);

        if (!fontItemMap.containsKey(notifiedFontNameExpression))
            return;

        FontListItem listItem = fontItemMap.get(notifiedFontNameExpression);
        if (null == listItem)
            return;

        listItem.setStatusInfo(fontStatusInfo);
    }

    protected void refreshFontList() {
        // Three cases show the empty view: no groups, a selected index outside groupFonts
        // (including -1 or a placeholder), or a group with nothing visible.
        if (null == groupFonts || groupFonts.isEmpty()) {
            showEmptyView();
            return;
        }
        if (selectedGroupIndex < 0 || selectedGroupIndex >= groupFonts.size()) {
            showEmptyView();
            return;
        }

        List<FontManager.FontStatusInfo> visibleFonts = getVisibleFonts();
        if (visibleFonts.isEmpty()) {
            showEmptyView();
            return;
        }


        // The map is cleared only after the checks above pass, so an early return leaves the
        // previous rows mapped.
        fontItemMap.clear();
        List<ItemBase> items = new ArrayList<>();
        for (int i = 0; i < visibleFonts.size(); i++) {
            FontManager.FontStatusInfo statusInfo = visibleFonts.get(i);
            if (statusInfo == null) {
                continue;
            }

            Font.FontInfo fontInfo = statusInfo.fontInfo;
            if (fontInfo == null) {
                continue;
            }
            // Each row gets a status fetched now, rather than the one stored in the group list
            // when the groups were built.
            FontManager.FontStatusInfo freshStatusInfo = FontManager.getFontStatus(fontInfo);
            // The row's position is its index in the visible list, not in the group.
            FontListItem item = new FontItemActions(this, i, statusInfo.fontInfo.fontName);
            if (StringUtils.equalsLoose(currentFontName, fontInfo.fontName)) {
                //根据输入字体名称设置当前字体
                item.setSelectedFontName(currentFontName);
            }
            item.setOfflineMode(isFontSelected(fontInfo.fontName));
            item.setSelectable(selectMode);
            item.setFontFileNames(this.localFontFiles);
            item.setStatusInfo(freshStatusInfo);
            item.setDeleteMode(editMode);
            items.add(item);
            String fontName = StringUtils.upperKey(fontInfo.fontName);
            fontItemMap.put(fontName, item);
        }
        if (items.isEmpty()) {
            showEmptyView();
            return;
        }

        showFontList();//显示字体列表

        ItemsBuilder builder = new ItemsBuilder(ItemMode.RoundedRectangle);
        // Each font sits in its own rounded group, and a margin item of 128 ends the list.
        for (int i = 0; i < items.size(); i++) {
            builder.beginGroup();
            builder.addItem(items.get(i));
            builder.endGroup();
        }
        builder.beginGroup();
        builder.addItemWithMode(new MarginItem(128), ItemMode.Customize);
        builder.endGroup();
        // 记录第一列表项的位置
        int position = fontListView.getFirstVisiblePosition();
        // 记录顶部距离（两个值共同记录了第一列表项的滚动位置）
        int top = 0;
        View child = fontListView.getChildAt(0);
        if (child != null) {
            top = child.getTop();
        }
        // The adapter is replaced as a whole, so the scroll position captured above is reapplied
        // via post once the new rows are laid out.
        fontListView.setAdapter(builder.buildAdapter());
        fontListView.refreshList();
        int finalTop = top;
        fontListView.post(() -> fontListView.setSelectionFromTop(position, finalTop));


    }
    //================================End========操作========End========

    protected void showImportGuide() {
        FontListActivity activity = this;

        final List<View> views = new ArrayList<>();
        views.add(importButton);

        List<String> guideTexts = new ArrayList<>();
        guideTexts.add("我们提供了数百种不同语言的字体供你使用，这些字体都已取得字体版权方的商业使用授权许可，您可以放心使用。" +
                "如其中没有您需要的字体，您也可以自行导入字体文件，目前我们支持TTF、TTC、OTF三种字体格式。\n\n提示:" +
                "\n如您导入并使用自定义字体，请确保您已获得该字体版权方的授权许可，避免给您带来法律风险，谢谢。");
        // The guide points at the import button with fixed text under the key
        // FontListActivityGuideTip. GuideManager decides whether it appears, and onDestroy removes
        // its overlay.
        GuideManager.checkVersionAndShow(activity, views, guideTexts, "FontListActivityGuideTip", null);
    }

}
