/*
 * Hosts the template browser, with three tabs in a pager: local templates filtered by group,
 * online templates grouped by shared user, and cloud templates of the remote account with its
 * child accounts. Tab indexes 0, 1 and 2 select the local, online and remote account through
 * sourceType. Each refresh method reads that account's shown template list and posts a redraw
 * through populateList. onCreateView builds the views and registers three change handlers, which
 * onDestroyView removes. The package-level helper classes call back into this class.
 * selectedTemplates, keyed by file path, drives the bottom bar.
 */
package com.syrovia.weidacore.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import baseresources.BaseStringIds;

import com.syrovia.cloud.ApiResult;
import com.syrovia.cloud.account.ActLoginType;
import com.syrovia.cloud.account.WdAccount;
import com.syrovia.cloud.account.WdAccountCache;
import com.syrovia.cloud.account.WdAccountConfiguration;
import com.syrovia.cloud.account.WdAccountInfo;
import com.syrovia.cloud.account.WdAccountManager;
import com.syrovia.cloud.avatar.AvatarManager;
import com.syrovia.cloud.template.WdLabelTemplate;
import com.syrovia.cloud.template.WdLabelTemplateCache;
import com.syrovia.cloud.template.WdLabelTemplateComparatorUtil;
import com.syrovia.cloud.template.WdLabelTemplateGroupCache;
import com.syrovia.cloud.template.WdLabelTemplateManager;
import com.syrovia.cloud.template.WdLabelTemplateUploadInfo;
import com.syrovia.cloud.template.WdLabelTemplates;
import com.syrovia.common.DrawableUtils;
import com.syrovia.common.DzApplication;
import com.syrovia.common.DzBitmap;
import com.syrovia.common.FileUtils;
import com.syrovia.common.ScreenUtils;
import com.syrovia.common.StringUtils;
import com.syrovia.common.ToastUtils;
import com.syrovia.view.DialogHelper;
import com.syrovia.view.DzActivity;
import com.syrovia.view.DzFrameLayout;
import com.syrovia.view.DzListView;
import com.syrovia.view.DzPagerAdapter;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.ViewHandlers;
import com.syrovia.view.ViewUtils;
import com.syrovia.view.alertView.view.AlertView;
import com.syrovia.view.autoScaleTextView.AutoScaleTextView;
import com.syrovia.view.dialog.AlertListDialog;
import com.syrovia.view.dialog.InputDialog;
import com.syrovia.view.ios.IOSImageView;
import com.syrovia.view.ios.IOSTextView;
import com.syrovia.view.menu.MenuAdapter;
import com.syrovia.view.menu.ItemBase;
import com.syrovia.weidabase.main.LoginActivity;
import com.syrovia.weidabase.main.UploadSelectUserActivity;
import com.syrovia.weidacore.adapter.CloudUserAdapter;
import com.syrovia.weidacore.adapter.OnlineUserAdapter;
import com.syrovia.weidacore.base.MyBaseFragment;
import com.syrovia.weidacore.data.LocalUserInfo;
import com.syrovia.weidacore.data.OnlineUserMsg;
import com.syrovia.weidacore.main.LoginInfoActivity;
import com.syrovia.weidacore.main.ScanToSelectTemplateActivity;
import com.syrovia.weidacore.main.SearchLabelActivity;
import com.syrovia.weidacore.main.SetLabelGroupActivity;
import com.syrovia.weidacore.main.TemplateActivity;
import com.syrovia.weidacore.utils.NoScrollViewPager;

import app.ui.guide.GuideManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.storage.AppPaths;

import app.resources2.ColorResources;
import app.resources2.DrawableIds;
import res.LayoutIds;
import app.resources2.StringIds;
import app.resources2.ViewIds;

import app.res3.ScanHelper;
import app.res3.ScanLauncher;
import com.syrovia.cloud.scan.ScanManager;
import com.syrovia.weidacore.main.ScanLoginActivity;

import app.settings.ScanTemplateSettingsActivity;

import app.group.ui.TemplateListItem;

public class TemplateFragment extends MyBaseFragment {
    /**
     * Static, so the last chosen tab outlives a fragment instance, and setSelectedTab can set it
     * before any view exists. onCreateView reads it to pick the starting tab.
     */
    private static int selectedTab;
    /**
     * Width of one tab radio in pixels. It stays -1 until the pager container first reports its
     * size, and switchTab skips its refresh and indicator work while it is not positive.
     */
    private int tabWidth = -1;
    /**
     * Index of the sort chosen in showSortDialog, 0 to 6. populateList hands it to
     * WdLabelTemplateComparatorUtil.getLabels for every list.
     */
    private int sortMode = 0;
    /**
     * Host activity, cast in onCreate and used for every dialog and screen launch.
     */
    DzActivity activity;
    //分组用户和组名对应的map
    Map groupInfoMap;

    private View onlinePanel;
    private View localPanel;
    private View cloudPanel;
    private RadioButton localRadio;
    private RadioButton onlineRadio;
    private RadioButton cloudRadio;
    private View pagerBar;
    private NoScrollViewPager tempPager;
    private DzPagerAdapter pagerAdapter;

    private IOSImageView groupImage;
    private IOSImageView uploadImage;
    private IOSImageView deleteImage;
    private IOSTextView selectTipText;
    private IOSImageView selectAllImage;
    private IOSTextView selectAllText;
    private LinearLayout emptyLocalView;
    private TextView localTipText;
    private AutoScaleTextView multiSelectCancel;
    private LinearLayout functionLayout;
    private LinearLayout bottomView;
    private IOSTextView searchButton;
    private AutoScaleTextView scanText;
    private AutoScaleTextView sortText;
    private AutoScaleTextView multiSelectText;
    private LinearLayout loginUserView;
    private ImageView loginUserAvatar;
    private AutoScaleTextView loginUserText;
    /**
     * Shown account id that refreshRemoteLogin saw last. A different id triggers one cloud list
     * reload.
     */
    private String lastAccountId;
    /**
     * Tab whose list is actually shown. It is -1 until switchTab's main branch first runs, and it
     * only advances once tabWidth is known. Unlike selectedTab it belongs to this instance, and it
     * decides which account currentAccount and the refresh methods use.
     */
    private int sourceType = -1;
    /**
     * Together with pendingDataFilePath, set by the PrintExcel fragment result.
     * TemplateItemClickListener clears both after using them to open a template with that data.
     */
    String pendingSheetId;
    String pendingDataFilePath;
    /**
     * Counts upload completions from both upload paths. The count goes 0 to 5, and the completion
     * that finds 5 reloads the cloud list and resets the count to 0.
     */
    int uploadRetryCount = 0;
    /**
     * Local group filter: 0 shows all templates, 1 shows ungrouped templates, and n of 2 or more
     * shows the group at position n - 2 of the group list.
     */
    int groupFilterIndex = 0;
    SearchListener searchListener;
    /**
     * Selected templates keyed by file path. It is null until multi-select is first entered, and
     * enterMultiSelect replaces it with an empty map on each entry.
     */
    Map selectedTemplates;
    boolean multiSelectMode = false;
    private DzListView localList;
    private MenuAdapter localAdapter;
    private DzListView localUserList;
    private MenuAdapter localUserAdapter;
    private RecyclerView onlineUserList;
    private DzListView onlineList;
    private MenuAdapter onlineAdapter;
    private SwipeRefreshLayout onlineRefresh;
    /**
     * Created along with the fragment, so it exists before initViews attaches it to
     * onlineUserList. Its taps are handled by OnlineUserListAdapter.
     */
    private final OnlineUserAdapter onlineUserAdapter = new OnlineUserListAdapter(this, getActivity(), new ArrayList());
    private RecyclerView cloudUserList;
    private DzListView cloudList;
    private MenuAdapter cloudAdapter;
    private SwipeRefreshLayout cloudRefresh;
    /**
     * Created along with the fragment. Its taps are handled by CloudUserListAdapter, and
     * refreshCloudAccounts replaces its rows.
     */
    private final CloudUserAdapter cloudUserAdapter = new CloudUserListAdapter(this, getActivity(), new ArrayList());
    //分组的用户名
    private List groupNames = new ArrayList();
    //分组用户信息,group<user>
    private List groupUsers = new ArrayList();

    private LinearLayout createLocalUser;
    private TextView createLocalText;
    /**
     * Runs on the main looper. For a refreshed-template-list message whose obj is a directory
     * path, it redraws only the list whose account owns that path. It checks local, then online,
     * then remote, and stops at the first match. Other messages and non-String payloads are
     * ignored.
     */
    Handler templateChangeHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == WdLabelTemplateManager.WhatRefreshedLabelTemplateList) {
                if (msg.obj instanceof String) {
                    String direPath = (String) msg.obj;
                    if (StringUtils.equalsLoose(WdAccountConfiguration.getWdLocalAccount().accountInfo.direPath, direPath)) {
                        refreshLocalList();
                        return;
                    }
                    if (StringUtils.equalsLoose(WdAccountConfiguration.getWdOnlineAccount().accountInfo.direPath, direPath)) {
                        refreshOnlineList();
                        return;
                    }
                    if (StringUtils.equalsLoose(WdAccountConfiguration.getWdRemoteAccount().accountInfo.direPath, direPath)) {
                        refreshCloudList();
                    }
                }
            }
        }
    };
    /**
     * Turns account-list and login or logout notices into refreshCloudAccounts and
     * refreshRemoteLogin calls. It is registered in onCreateView.
     */
    Handler loginChangeHandler = new RemoteLoginHandler(this, Looper.getMainLooper());
    /**
     * Redraws the title user view when an avatar change is announced.
     */
    Handler avatarChangeHandler = new AvatarChangeHandler(this, Looper.getMainLooper());
    private final AbsListView.OnScrollListener onlineScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView absListView, int firstVisibleItem, int totalItemCount, int visibleItemCount) {
            // Pull-to-refresh is enabled only while the first row sits exactly at the top, so
            // scrolling up through the list is not taken as a refresh gesture. For example, row 0
            // at top 0 enables it, while row 0 at top -10, or any later first row, disables it.
            if (firstVisibleItem == 0) {
                View topChildView = absListView.getChildAt(0);
                if (topChildView != null) {
                    int top = topChildView.getTop();
                    if (top == 0) {
                        onlineRefresh.setEnabled(true);
                        return;
                    }
                }
            }
            onlineRefresh.setEnabled(false);
        }
    };
    /**
     * One listener shared by the local, online and cloud template lists.
     */
    private final AdapterView.OnItemClickListener itemClickListener = new TemplateItemClickListener(this);
    private Dialog progressDialog;

    /**
     * Finds and wires every view in order: the title and function row, the tab radios and
     * indicator bar, the multi-select bottom bar, and then the local, online and cloud panels. The
     * panels are added to the pager in tab order, 0 to 2. Every other method that touches views
     * must run after this one.
     */
    private void initViews(View view) {
        ImageView backImage = (ImageView) view.findViewById(ViewIds.title_back_icon_template);
        // The back icon is made visible only when the host is TemplateActivity; otherwise it keeps
        // its layout visibility.
        if (getActivity() instanceof TemplateActivity)
            backImage.setVisibility(View.VISIBLE);
        backImage.setOnClickListener(v -> requireActivity().finish());
        LinearLayout searchLayout = (LinearLayout) view.findViewById(ViewIds.rl_search);
        searchLayout.setOnClickListener(v -> openSearch());
        searchButton = (IOSTextView) view.findViewById(ViewIds.search_button);
        scanText = (AutoScaleTextView) view.findViewById(ViewIds.template_scan_text_view);
        sortText = (AutoScaleTextView) view.findViewById(ViewIds.template_sort_text_view);
        multiSelectText = (AutoScaleTextView) view.findViewById(ViewIds.template_mutiple_select_text_view);
        multiSelectCancel = (AutoScaleTextView) view.findViewById(ViewIds.multiple_select_cancel);
        multiSelectCancel.setVisibility(View.GONE);
        multiSelectCancel.setOnClickListener(v -> exitMultiSelect());
        functionLayout = (LinearLayout) view.findViewById(ViewIds.layout_function_template);
        LinearLayout scanView = (LinearLayout) view.findViewById(ViewIds.ll_template_scan_view);
        scanView.setOnClickListener(v -> scanQrCode());
        LinearLayout sortView = (LinearLayout) view.findViewById(ViewIds.ll_template_sort_view);
        sortView.setOnClickListener(v -> showSortDialog());
        LinearLayout multiView = (LinearLayout) view.findViewById(ViewIds.ll_template_mutiple_select_view);
        multiView.setOnClickListener(v -> enterMultiSelect());

        //总模板页
        localRadio = (RadioButton) view.findViewById(ViewIds.pager_radio_local);
        localRadio.setOnClickListener(v -> onLocalTabClick());
        onlineRadio = (RadioButton) view.findViewById(ViewIds.pager_radio_online);
        onlineRadio.setOnClickListener(v -> onOnlineTabClick());
        cloudRadio = (RadioButton) view.findViewById(ViewIds.pager_radio_cloud);
        cloudRadio.setOnClickListener(v -> onCloudTabClick());
        pagerBar = view.findViewById(ViewIds.pager_bar);
        tempPager = (NoScrollViewPager) view.findViewById(ViewIds.temp_pager);
        DzFrameLayout layoutContainer = (DzFrameLayout) view.findViewById(ViewIds.pbar_container);
        // Tab width is known only after layout, so the indicator bar is sized here, and the saved
        // tab is applied again without animation. Reports with an unchanged width do nothing. The
        // first report is where switchTab first runs its refresh branch, because tabWidth was -1
        // before it.
        layoutContainer.setOnSizeChangedListener((v, w, h, oldw, oldh) -> {
            tabWidth = localRadio.getWidth();
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) pagerBar.getLayoutParams();
            if (layoutParams.width != tabWidth) {
                layoutParams.width = tabWidth;
                pagerBar.setLayoutParams(layoutParams);
                switchTab(selectedTab, false);
            }
        });
        //编辑模式下的隐藏布局
        bottomView = (LinearLayout) view.findViewById(ViewIds.bottom_view);
        LinearLayout selectAllLayout = (LinearLayout) view.findViewById(ViewIds.select_all_template_button);
        selectAllLayout.setOnClickListener(v -> selectAllTemplates());
        selectAllImage = (IOSImageView) view.findViewById(ViewIds.img_select_all_template);
        selectAllText = (IOSTextView) view.findViewById(ViewIds.select_all_template_btn);
        selectTipText = (IOSTextView) view.findViewById(ViewIds.text_tip);
        groupImage = (IOSImageView) view.findViewById(ViewIds.img_group);
        groupImage.setOnClickListener(v -> showGroupDialog());
        uploadImage = (IOSImageView) view.findViewById(ViewIds.img_upload);
        uploadImage.setOnClickListener(v -> uploadSelectedTemplates());
        deleteImage = (IOSImageView) view.findViewById(ViewIds.img_delete);
        deleteImage.setOnClickListener(v -> deleteSelectedTemplates());

        //本地模板页
        localPanel = view.findViewById(ViewIds.temp_panel_local);
        createLocalUser = (LinearLayout) localPanel.findViewById(ViewIds.create_local_user);
        createLocalUser.setOnClickListener(v -> showNewGroupDialog());
        createLocalText = (TextView) localPanel.findViewById(ViewIds.creat_local_text);
        localUserList = (DzListView) localPanel.findViewById(ViewIds.temp_list_user_local);
        localUserAdapter = new MenuAdapter();
        localUserList.setAdapter(localUserAdapter);
        emptyLocalView = (LinearLayout) view.findViewById(ViewIds.empty_view);
        localTipText = (TextView) view.findViewById(ViewIds.tip_content);
        localList = (DzListView) view.findViewById(ViewIds.template_local_list);
        localAdapter = new MenuAdapter();
        localList.setAdapter(localAdapter);
        refreshLocalList();
        localList.setOnItemClickListener(itemClickListener);

        //在线模板页
        onlinePanel = view.findViewById(ViewIds.temp_panel_online);
        onlineUserList = (RecyclerView) onlinePanel.findViewById(ViewIds.temp_list_user_online);
        onlineUserList.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        onlineUserList.setAdapter(onlineUserAdapter);
        onlineRefresh = (SwipeRefreshLayout) view.findViewById(ViewIds.refreshLayout_online);
        onlineRefresh.setColorSchemeColors(ResourceUtils.getColor(ColorResources.DZ_GRAY_COLOR));
        // The spinner is stopped after a fixed one second, whether or not the downloads have
        // finished.
        onlineRefresh.setOnRefreshListener(() -> {
            refreshOnlineAccounts();
            ViewHandlers.mainHandler().postDelayed(() -> onlineRefresh.setRefreshing(false), 1000);
        });
        onlineList = (DzListView) onlinePanel.findViewById(ViewIds.temp_list_online);
        onlineList.setOnScrollListener(onlineScrollListener);
        onlineAdapter = new MenuAdapter();
        onlineList.setAdapter(onlineAdapter);
        onlineList.setOnItemClickListener(itemClickListener);
        // true marks the stored online user as selected and scrolls it into view.
        refreshOnlineUsers(true);

        //云端模板页
        loginUserView = (LinearLayout) view.findViewById(ViewIds.login_user_view);
        loginUserView.setOnClickListener(v -> onLoginUserClick());
        loginUserAvatar = (ImageView) view.findViewById(ViewIds.login_user_avatar_view);
        loginUserText = (AutoScaleTextView) view.findViewById(ViewIds.login_user_text_view);
        cloudPanel = view.findViewById(ViewIds.temp_panel_cloud);
        cloudUserList = (RecyclerView) cloudPanel.findViewById(ViewIds.temp_list_user);
        cloudUserList.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        cloudUserList.setAdapter(cloudUserAdapter);
        View v = getLayoutInflater().inflate(LayoutIds.layout_empty_footer, null);
        cloudUserAdapter.setFooterView(v);
        cloudRefresh = (SwipeRefreshLayout) view.findViewById(ViewIds.refreshLayout_cloud);
        cloudRefresh.setColorSchemeColors(ResourceUtils.getColor(ColorResources.DZ_GRAY_COLOR));
        cloudRefresh.setOnRefreshListener(() -> {
            refreshRemoteAccounts();
            ViewHandlers.mainHandler().postDelayed(() -> cloudRefresh.setRefreshing(false), 1000);
        });
        cloudList = (DzListView) cloudPanel.findViewById(ViewIds.temp_list_cloud);
        cloudList.setOnItemClickListener(itemClickListener);
        cloudAdapter = new MenuAdapter();
        cloudList.setAdapter(cloudAdapter);
        // Applies the same top-of-list rule as onlineScrollListener, but to the cloud refresh
        // layout.
        cloudList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int totalItemCount, int visibleItemCount) {
                if (firstVisibleItem == 0) {
                    View topChildView = absListView.getChildAt(0);
                    if (topChildView != null) {
                        int top = topChildView.getTop();
                        if (top == 0) {
                            cloudRefresh.setEnabled(true);
                            return;
                        }
                    }
                }
                cloudRefresh.setEnabled(false);
            }
        });

        // Page order must match the tab indexes (0 local, 1 online, 2 cloud), because switchTab
        // passes the tab index straight to setCurrentItem.
        pagerAdapter = new DzPagerAdapter();
        pagerAdapter.addView(localPanel);
        pagerAdapter.addView(onlinePanel);
        pagerAdapter.addView(cloudPanel);
        tempPager.setAdapter(pagerAdapter);
    }

    /**
     * Re-reads every label and list after a language change, since strings, group names and online
     * user grouping all depend on the current language. The group rows scroll back to the top, the
     * online users auto-select the stored user, and the cloud users scroll to the current child.
     */
    public void refreshContentWidthLanguage() {
        refreshTexts();
        updateSelectionState();
        refreshGroupList(true);
        refreshLocalList();
        refreshOnlineUserList(true);
        refreshOnlineList();
        refreshCloudAccounts(true);
        refreshCloudList();
    }

    /**
     * Redraws only the tab whose list is showing.
     */
    public void reloadTemplates() {
        refreshCurrentTab();
    }

    /**
     * Receives a query from the search screen, or the file path of a template tapped in
     * TemplateItemClickListener.
     */
    public interface SearchListener {
        void onSearch(String query);
    }

    /**
     * Builds one guide tip per tab radio, in tab order, and passes them with a fixed key to
     * GuideManager.checkVersionAndShow.
     */
    private void showGuideTip() {
        List tabs = new ArrayList<>();
        tabs.add(localRadio);
        tabs.add(onlineRadio);
        tabs.add(cloudRadio);
        List tips = new ArrayList<>();
        tips.add("您自己创建或编辑的标签将保存在本地目录中。");
        tips.add("您也可以在我们提供的行业模板中选择合适的标签模板。");
        tips.add("如您需要将标签模板保存到云端，可以使用云端账号上传。");
        GuideManager.checkVersionAndShow(activity, tabs, tips, "TemplateFragmentGuideTip",
                null);
    }

    /**
     * Opens the search screen. A String result goes to searchListener when one is set; other
     * results are ignored.
     */
    private void openSearch() {
        SearchLabelActivity.start(activity, false, new DzActivity.ActivityCallback() {
            @Override
            public void onOk(Activity activity, Object obj) {
                if (obj instanceof String) {
                    String query = (String) obj;
                    if (searchListener != null) {
                        searchListener.onSearch(query);
                    }
                }
            }
        });
    }

    /**
     * Returns the remote account's child accounts that may be listed, or null when the account has
     * no child list yet. Both factory-password login types see every child, and other logins see
     * only children for which isOpenAccessUser is true. The list and login type are read under
     * DzApplication.lock, and the filtering runs outside it.
     */
    private List getChildAccounts() {
        List result = new ArrayList();
        List<WdAccountInfo> users;
        boolean isFactory;
        synchronized (DzApplication.lock) {
            WdAccount account = WdAccountConfiguration.getWdRemoteAccount();
            users = account.getChildWdAccountInfoList();
            if (users == null) {
                return null;
            }
            int loginType = WdAccountConfiguration.getWdRemoteAccount().accountInfo.loginType;
            isFactory = loginType == ActLoginType.WdLoginTypeFactoryByFactoryPSW.getValue()
                    || loginType == ActLoginType.WdLoginTypeUserByFactoryPSW.getValue();
        }
        for (int i = 0; i < users.size(); i++) {
            WdAccountInfo item = users.get(i);
            // For example, with children A (open access) and B (not), a factory login gets [A, B]
            // and any other login gets [A].
            if (isFactory || item.isOpenAccessUser()) {
                result.add(item);
            }
        }
        return result;
    }

    /**
     * Moves to tab 0, 1 or 2. A changed index ends multi-select, and re-selecting the current
     * selectedTab never animates. The main block runs only when the shown tab differs and tabWidth
     * is known. It redraws the new list, moves the indicator, updates sourceType, and starts
     * downloads for the cloud or online tab. The radio and pager page are synced at the end
     * whether or not the main block ran.
     */
    private void switchTab(int tabIndex, boolean notify) {
        if (TemplateFragment.selectedTab != tabIndex) {
            TemplateFragment.selectedTab = tabIndex;
            if (multiSelectMode)
                exitMultiSelect();
        } else
            notify = false;
        // Before layout tabWidth is -1, so only the radio and pager are updated here. The size
        // listener in initViews calls back once the width is known.
        if (sourceType != TemplateFragment.selectedTab && tabWidth > 0) {
            if (TemplateFragment.selectedTab == 0)
                refreshLocalList();
            else if (TemplateFragment.selectedTab == 1)
                refreshOnlineList();
            else if (TemplateFragment.selectedTab == 2)
                refreshCloudList();
            int fromX = 0;
            int toX = 0;
            if (sourceType == 2)
                fromX = cloudRadio.getLeft();
            else if (sourceType == 1)
                fromX = onlineRadio.getLeft();
            else if (sourceType == 0)
                fromX = localRadio.getLeft();
            if (TemplateFragment.selectedTab == 2) {
                toX = cloudRadio.getLeft();
            } else if (TemplateFragment.selectedTab == 1) {
                toX = onlineRadio.getLeft();
            } else if (TemplateFragment.selectedTab == 0) {
                toX = localRadio.getLeft();
            }
            // With notify, the bar slides from the old tab's left edge to the new one over 200 ms,
            // for example from 0 to 400. Without it, the bar starts and ends at the new tab, with
            // zero duration. fromX stays 0 while sourceType is still -1. setFillAfter keeps the
            // bar at its end position.
            TranslateAnimation animation = new TranslateAnimation(notify ? fromX : toX, toX, 0, 0);
            animation.setFillAfter(true);
            animation.setDuration(notify ? 200 : 0);
            pagerBar.startAnimation(animation);
            sourceType = TemplateFragment.selectedTab;
            if (sourceType == 2) {
                // Only when logged in remotely: the current user is logged in again by its own
                // user ID. On success, the cloud list is redrawn and the message list is
                // downloaded for the account shown at the captured directory path.
                // downloadRemoteAccounts is called right after that login is started.
                if (WdAccountManager.isRemoteLogin()) {
                    WdAccount currAccount = WdAccountConfiguration.getWdRemoteAccount();
                    if (currAccount != null && currAccount.accountInfo != null) {
                        String originUserId = currAccount.accountInfo.userID;
                        if (!StringUtils.isEmpty(originUserId)) {
                            String currDire = currAccount.accountInfo.direPath;
                            currAccount.loginToUserWithUserId(originUserId, (success) -> {
                                WdAccount dire;
                                if (success) {
                                    refreshCloudList();
                                    dire = WdAccountManager.shownLoginAccountForDirePath(currDire);
                                    dire.downloadMessageList(null);
                                }
                            });
                        }
                    }
                    downloadRemoteAccounts();
                }
            } else if (sourceType == 1) {
                // Entering the online tab reloads its account list and templates each time.
                downloadOnlineAccounts();
            }
        }
        // The radio and pager are synced even when the main block was skipped, so a tab index set
        // before layout still shows its page.
        if (tabIndex == 2) {
            cloudRadio.setChecked(true);
        } else if (tabIndex == 1) {
            onlineRadio.setChecked(true);
        } else {
            localRadio.setChecked(true);
        }
        if (tempPager.getCurrentItem() != tabIndex) {
            tempPager.setCurrentItem(tabIndex, notify);
        }
    }

    /**
     * The three tab handlers ignore a tap on the tab that is already selected.
     */
    private void onLocalTabClick() {
        if (selectedTab != 0)
            switchTab(0, true);
    }

    private void onOnlineTabClick() {
        if (selectedTab != 1)
            switchTab(1, true);
    }

    private void onCloudTabClick() {
        if (selectedTab != 2)
            switchTab(2, true);
    }

    /**
     * Redraws the list for sourceType and does nothing while it is -1. Other classes call it after
     * a user switch.
     */
    final void refreshCurrentList() {
        if (sourceType == 0) {
            refreshLocalList();
        } else if (sourceType == 1) {
            refreshOnlineList();
        } else if (sourceType == 2) {
            refreshCloudList();
        }
    }

    /**
     * Applies every static label from string resources, so a language change takes effect without
     * rebuilding the view. It must run after initViews.
     */
    private void refreshTexts() {
        multiSelectCancel.setText(StringIds.DzCommon_cancel);
        scanText.setText(StringIds.wd_scan);
        sortText.setText(StringIds.wd_sort);
        multiSelectText.setText(StringIds.wd_editor_multi_select);
        searchButton.setText(ResourceUtils.getString(StringIds.wd_search_template));
        localTipText.setText(StringIds.wd_message_no_label_was_found);
        localRadio.setText(StringIds.DzDataController_local);
        onlineRadio.setText(StringIds.DzDataController_online);
        cloudRadio.setText(StringIds.DzDataController_cloud);
        selectAllText.setText(StringIds.DzCommon_select_all);
        if (createLocalText != null) {
            createLocalText.setText(ResourceUtils.getString(StringIds.wb_data_type_new_grouped));
        }
    }

    /**
     * Syncs the cloud tab with the remote login. When logged in, the user info container is shown
     * for factory, open-access-with-users and any other types, and hidden for manager-password and
     * normal-password user logins. The title user and child accounts are then refreshed. When
     * logged out, the container is hidden, the title shows the login prompt, and the cloud list is
     * redrawn.
     */
    final void refreshRemoteLogin(boolean needRefreshList) {
        if (WdAccountManager.isRemoteLogin()) {
            WdAccountInfo info = WdAccountConfiguration.getWdRemoteAccount().accountInfo;
            int type = info.loginType;
            boolean isFactory = type == ActLoginType.WdLoginTypeFactoryByFactoryPSW.getValue()
                    || type == ActLoginType.WdLoginTypeUserByFactoryPSW.getValue();
            if (isFactory) {
                cloudPanel.findViewById(ViewIds.cont_user_info).setVisibility(View.VISIBLE);
            } else {
                if (type == ActLoginType.WdLoginTypeUserByManagerPSW.getValue()) {
                    if (info.isSelfRegisterUser()) {
                        cloudPanel.findViewById(ViewIds.cont_user_info).setVisibility(View.GONE);
                    } else {
                        cloudPanel.findViewById(ViewIds.cont_user_info).setVisibility(View.GONE);
                    }
                } else if (type == ActLoginType.WdLoginTypeUserByNormalPSW.getValue()) {
                    cloudPanel.findViewById(ViewIds.cont_user_info).setVisibility(View.GONE);
                } else if (type == ActLoginType.WdLoginTypeOpenAccessWithUsers.getValue()) {
                    cloudPanel.findViewById(ViewIds.cont_user_info).setVisibility(View.VISIBLE);
                } else {
                    cloudPanel.findViewById(ViewIds.cont_user_info).setVisibility(View.VISIBLE);
                    if (cloudUserAdapter != null)
                        cloudUserAdapter.notifyDataSetChanged();
                }
            }
            refreshLoginUser(); //刷新标题姓名
            refreshCloudAccounts(needRefreshList);
            // With sourceType already 2, switchTab skips its main block, so this only syncs the
            // radio and pager.
            if (sourceType == 2)
                switchTab(2, false);
            // For example, switching from one child user to another changes the shown id:
            // lastAccountId takes the new id and the cloud list reloads once. Later calls with the
            // same id do not reload.
            if (!StringUtils.equalsNullable(lastAccountId, info.shownAccountId())) {
                lastAccountId = info.shownAccountId();
                refreshCloudList();
            }
        } else {
            cloudPanel.findViewById(ViewIds.cont_user_info).setVisibility(View.GONE);
            refreshLoginUser();
            if (sourceType == 2)
                switchTab(2, false);
            refreshCloudList();
        }
    }

    /**
     * Rebuilds one template list and its tab caption. If the account, adapter or templates are
     * null, the caption becomes the name followed by ' (0)' and the rows stay as they were.
     * Otherwise, the templates are sorted by sortMode, and rows whose file no longer exists are
     * skipped. Each row carries the multi-select flags, and the scroll position is kept across the
     * refresh.
     */
    private void populateList(WdAccount account, List templates, MenuAdapter adapter, DzListView listView, RadioButton radioButton, int nameId) {
        if (account == null || adapter == null || templates == null) {
            radioButton.setText(ResourceUtils.getString(nameId) + " (0)");
        } else {
            List templateItems = WdLabelTemplateComparatorUtil.getLabels(sortMode, templates);
            // The online account's stored user must be one of its shown users. If it is not, the
            // first shown user is stored and saved, and the templates are downloaded again, after
            // which the online users are redrawn. This pass then draws nothing. If there are no
            // shown users at all, nothing is drawn either.
            if (account == WdAccountConfiguration.getWdOnlineAccount()) {
                String userId = account.accountInfo.userID;
                List<WdAccountInfo> users = account.getShownWdAccountInfoList(DzApplication.getLanguage().code, true);
                if (users == null || users.isEmpty()) {
                    return;
                }
                boolean hasExist = false;
                Iterator<WdAccountInfo> userIterator = users.iterator();
                while (userIterator.hasNext()) {
                    WdAccountInfo u = userIterator.next();
                    if (StringUtils.equalsNullable(userId, u.userID)) {
                        hasExist = true;
                        break;
                    }
                }
                //这里是配置分享用户
                if (!hasExist) {
                    account.accountInfo.userID = users.get(0).userID;
                    account.saveToLogin();
                    account.downloadLabelTemplateList(false, () -> ViewHandlers.mainHandler().post(() -> refreshOnlineUsers(false)));
                    return;
                }
            }
            List menuItems = new ArrayList();
            Iterator templateIterator = (new ArrayList(templateItems)).iterator();

            while (templateIterator.hasNext()) {
                WdLabelTemplate item = (WdLabelTemplate) templateIterator.next();
                if (item != null) {
                    String file = item.filePath();
                    if (FileUtils.isExistingFile(file)) {
                        boolean isSelected = false;
                        if (selectedTemplates != null) {
                            isSelected = selectedTemplates.containsKey(file);
                        }
                        menuItems.add(new FragmentTemplateItem(this, activity, file, account, multiSelectMode, isSelected, true));
                    }
                }
            }
            // The first visible position and the list view's top are read before the adapter
            // changes and restored afterwards.
            int pos = listView.getFirstVisiblePosition();
            int off = listView.getTop();
            adapter.setItems(menuItems);
            listView.refreshList();
            listView.setSelectionFromTop(pos, off);
            int count = menuItems.size();
            // The count covers only rows that were built. For example, 4 templates with 1 missing
            // file give the name followed by ' (3)'. The cloud caption shows no count while logged
            // out.
            if (account.isCloudDire() && !WdAccountManager.isRemoteLogin()) {
                radioButton.setText(ResourceUtils.getString(nameId));
            } else {
                radioButton.setText(ResourceUtils.getString(nameId) + " (" + count + ")");
            }
        }
    }

    /**
     * Resets the cloud caption, then reads the remote account's shown templates on the calling
     * thread. It posts the empty-view switch and populateList to the main handler. A null or empty
     * list shows the empty view with the no-label text.
     */
    final void refreshCloudList() {
        cloudRadio.setText(ResourceUtils.getString(StringIds.DzDataController_cloud));
        WdAccount remoteAccount = WdAccountConfiguration.getWdRemoteAccount();
        if (remoteAccount == null)
            return;
        List templates = remoteAccount.shownLabelTemplateList();
        View emptyView = cloudPanel.findViewById(ViewIds.empty_view);
        TextView tvCont = (TextView) emptyView.findViewById(ViewIds.tip_content);
        ViewHandlers.mainHandler().post(() -> {
            if (templates != null && !templates.isEmpty()) {
                ViewUtils.isVisibleInHierarchy(cloudPanel.findViewById(ViewIds.cont_list_user));
                emptyView.setVisibility(View.GONE);
                cloudList.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.VISIBLE);
                tvCont.setText(ResourceUtils.getString(StringIds.wd_message_no_label_was_found));
                cloudList.setVisibility(View.GONE);
            }

            populateList(remoteAccount, templates, cloudAdapter, cloudList, cloudRadio, StringIds.DzDataController_cloud);
        });
    }

    /**
     * Posts a rebuild of the cloud user rows from getChildAccounts; a null child list leaves the
     * rows untouched. With autoLogin, the list also scrolls so that the remote account's stored
     * user sits near the middle. It falls back to row 0 when that user is not among the children.
     */
    final void refreshCloudAccounts(boolean autoLogin) {
        ViewHandlers.mainHandler().post(() -> {
            List items = getChildAccounts();
            if (items == null) {
                return;
            }
            if (autoLogin) {
                String originAccountId = WdAccountConfiguration.getWdRemoteAccount().accountInfo.userID;
                int position = 0;
                for (int i = 0; i < items.size(); i++) {
                    if (StringUtils.equalsNullable(originAccountId, ((WdAccountInfo) items.get(i)).userID)) {
                        position = i;
                        break;
                    }
                }
                int scrollPos = position;
                cloudUserList.post(() -> {
                    LinearLayoutManager agerManger = (LinearLayoutManager) cloudUserList.getLayoutManager();
                    if (agerManger == null) {
                        return;
                    }
                    Activity activity = getActivity();
                    float density = ScreenUtils.getDensity(activity);
                    // Posted to the RecyclerView, so it runs after setUsers below has replaced the
                    // rows. The offset is half the list height minus 48 dp. For example, a 960 px
                    // list at density 3 gives 480 - 144 = 336 px from the top.
                    agerManger.scrollToPositionWithOffset(scrollPos, (int) ((cloudUserList.getHeight() / 2.0F) - (density * 48.0F)));
                });
            }

            cloudUserAdapter.setUsers(items);
        });
    }

    /**
     * Sets the title user text and avatar from the remote login. Factory logins show factoryName,
     * manager-password, normal-password and open-access logins show username, and any other type
     * shows an empty name. The user info container visibility is adjusted for every type except
     * manager-password logins. When logged out, the title shows the login prompt and the default
     * cloud head image.
     */
    final void refreshLoginUser() {
        if (WdAccountManager.isRemoteLogin()) {
            WdAccountInfo info = WdAccountConfiguration.getWdRemoteAccount().accountInfo;
            int type = info.loginType;
            String account;
            boolean isFactory = type == ActLoginType.WdLoginTypeFactoryByFactoryPSW.getValue()
                    || type == ActLoginType.WdLoginTypeUserByFactoryPSW.getValue();
            if (isFactory) {
                account = info.factoryName;
                cloudPanel.findViewById(ViewIds.cont_user_info).setVisibility(View.VISIBLE);
            } else {
                if (type == ActLoginType.WdLoginTypeUserByManagerPSW.getValue()) {
                    account = info.username;
                } else if (type == ActLoginType.WdLoginTypeUserByNormalPSW.getValue()) {
                    account = info.username;
                    cloudPanel.findViewById(ViewIds.cont_user_info).setVisibility(View.GONE);
                } else if (type == ActLoginType.WdLoginTypeOpenAccessWithUsers.getValue()) {
                    account = info.username;
                    cloudPanel.findViewById(ViewIds.cont_user_info).setVisibility(View.VISIBLE);
                } else {
                    cloudPanel.findViewById(ViewIds.cont_user_info).setVisibility(View.VISIBLE);
                    if (cloudUserAdapter != null)
                        cloudUserAdapter.notifyDataSetChanged();
                    account = "";
                }
            }
            // The avatar file is downloaded and decoded on the main thread. Only a bitmap that
            // decodes replaces the image, so a failed load keeps the previous avatar.
            AvatarManager.downloadAvatarWithAccountInfo(info, avatarPath -> ViewHandlers.mainHandler().post(() -> {
                Bitmap bitmap = DzBitmap.loadFile(avatarPath);
                if (bitmap != null) {
                    loginUserAvatar.setImageBitmap(bitmap);
                }
            }));
            loginUserText.setText(account);
        } else {
            loginUserText.setText(ResourceUtils.getString(StringIds.wd_login_cloud_directory));
            loginUserAvatar.setImageDrawable(ResourceUtils.getDrawable(DrawableIds.cloud_head));
        }
    }

    /**
     * Applies groupFilterIndex to the local account's shown templates, then posts the empty-view
     * switch and populateList. Index 0 keeps every template, and index 1 keeps only templates with
     * an empty group. An index n of 2 or more keeps templates tagged with entry n - 2 of
     * WdLabelTemplateGroupCache.groupList().
     */
    final void refreshLocalList() {
        WdAccount account = WdAccountConfiguration.getWdLocalAccount();
        if (account == null) return;
        List templates = account.shownLabelTemplateList();
        if (groupFilterIndex == 0) {
            //显示全部
        } else if (groupFilterIndex == 1) {
            // 未分组
            templates = getUngroupedTemplates();
        } else {
            List groupList = WdLabelTemplateGroupCache.groupList();
            // With no groups at all, the filter is skipped and every template is shown.
            if (!groupList.isEmpty()) {
                int index = groupFilterIndex - 2;
                // A stale index falls back to the first group rather than to all templates. For
                // example, filter 5 with only two groups gives index 3, which becomes 0.
                if (index >= groupList.size()) {
                    index = 0;
                }
                String name = (String) groupList.get(index);
                templates = filterTemplatesByGroup(name, templates);
            }
        }
        // Copied into an effectively final local so the posted lambda can use it.
        List finalTemplates = templates;
        ViewHandlers.mainHandler().post(() -> {
            if (finalTemplates != null && !finalTemplates.isEmpty()) {
                emptyLocalView.setVisibility(View.GONE);
                localList.setVisibility(View.VISIBLE);
            } else {
                emptyLocalView.setVisibility(View.VISIBLE);
                localList.setVisibility(View.GONE);
            }

            populateList(account, finalTemplates, localAdapter, localList, localRadio, StringIds.DzDataController_local);
        });
    }

    /**
     * Returns the templates whose comma-separated templateGroup has an entry equal to groupName.
     * It returns null when the name or the input list is empty, and refreshLocalList shows null as
     * the empty view. For example, 'A,B' matches group 'A' and group 'B', while a template with an
     * empty templateGroup never matches.
     */
    private List filterTemplatesByGroup(String groupName, List templates) {
        if (StringUtils.isEmpty(groupName)) {
            return null;
        } else if (templates != null && !templates.isEmpty()) {
            List result = new ArrayList();
            for (Object obj : templates) {
                WdLabelTemplate template = (WdLabelTemplate) obj;
                if (StringUtils.isEmpty(template.templateGroup)) {
                    continue;
                }
                String[] groupArray = template.templateGroup.split(",");
                for (String group : groupArray) {
                    if (StringUtils.equalsNullable(group, groupName)) {
                        result.add(template);
                        break;
                    }
                }
            }
            return result;
        } else {
            return null;
        }
    }

    /**
     * Reads the local account's list again and keeps the templates whose templateGroup is empty.
     * It returns null when there is no account or no template, and refreshLocalList shows that as
     * the empty view.
     */
    private List getUngroupedTemplates() {
        WdAccount account = WdAccountConfiguration.getWdLocalAccount();
        if (account == null) {
            return null;
        } else {
            List templates = account.shownLabelTemplateList();
            if (templates != null && !templates.isEmpty()) {
                List result = new ArrayList();
                for (Object obj : new ArrayList(templates)) {
                    WdLabelTemplate template = (WdLabelTemplate) obj;
                    if (StringUtils.isEmpty(template.templateGroup)) {
                        result.add(template);
                    }
                }
                return result;
            } else {
                return null;
            }
        }
    }

    /**
     * Group rows play the role of local users on this tab. They are rebuilt keeping the scroll
     * position.
     */
    final void refreshLocalUsers() {
        this.refreshGroupList(false);
    }

    /**
     * Posts a rebuild of the group filter rows. Row index 0 is all templates and 1 is ungrouped,
     * followed by each name from shownGroupList at index i + 2. Each row is marked selected when
     * its index equals groupFilterIndex, and only named groups get the more button. For example,
     * groups [Food, Tools] give rows 0, 1, 2 for Food and 3 for Tools. With needRest false the
     * previous first row and its top offset are restored; with true the list goes back to the top.
     */
    final void refreshGroupList(boolean needRest) {
        ViewHandlers.mainHandler().post(() -> {
            ArrayList infos = new ArrayList();
            LocalUserInfo noneInfo = new LocalUserInfo();
            noneInfo.index = 0;
            noneInfo.isSelected = groupFilterIndex == 0;
            noneInfo.content = ResourceUtils.getString(StringIds.wb_data_type_none);
            noneInfo.hasMoreView = false;
            infos.add(noneInfo);
            LocalUserInfo ungroupedInfo = new LocalUserInfo();
            ungroupedInfo.index = 1;
            ungroupedInfo.isSelected = groupFilterIndex == 1;
            ungroupedInfo.content = ResourceUtils.getString(StringIds.wb_data_type_ungrouped);
            ungroupedInfo.hasMoreView = false;
            infos.add(ungroupedInfo);
            List<String> groupList = WdLabelTemplateManager.shownGroupList();
            if (groupList != null && !groupList.isEmpty()) {
                for (int i = 0; i < groupList.size(); ++i) {
                    String name = groupList.get(i);
                    LocalUserInfo info = new LocalUserInfo();
                    info.index = i + 2;
                    info.content = name;
                    info.isSelected = groupFilterIndex == info.index;
                    info.hasMoreView = true;
                    infos.add(info);
                }
            }

            List listItems = new ArrayList();
            for (Object obj : infos) {
                LocalUserInfo info = (LocalUserInfo) obj;
                listItems.add(new LocalGroupListItem(this, activity, info));
            }

            int firstVisibleItem = 0;
            int topVisibleItem = 0;
            if (!needRest) {
                firstVisibleItem = localUserList.getFirstVisiblePosition();
                View topChild = localUserList.getChildAt(0);
                topVisibleItem = topChild != null ? topChild.getTop() : 0;
            }
            localUserAdapter.setItems(listItems);
            localUserList.refreshList();
            localUserList.setSelectionFromTop(firstVisibleItem, topVisibleItem);
        });
    }

    /**
     * Starts the scanner; ScanResultCallback handles the result.
     */
    private void scanQrCode() {
        (new ScanLauncher()).start(activity, new ScanResultCallback(this));
    }

    /**
     * Same flow as refreshCloudList, but for the online account. It returns early when the account
     * or its info is missing.
     */
    private void refreshOnlineList() {
        WdAccount account = WdAccountConfiguration.getWdOnlineAccount();
        if (null == account || null == account.accountInfo)
            return;
        List templates = account.shownLabelTemplateList();
        View emptyView = onlinePanel.findViewById(ViewIds.empty_view);
        TextView tvCont = (TextView) emptyView.findViewById(ViewIds.tip_content);
        ViewHandlers.mainHandler().post(() -> {
            if (templates != null && !templates.isEmpty()) {
                ViewUtils.isVisibleInHierarchy(onlinePanel.findViewById(ViewIds.cont_list_user));
                emptyView.setVisibility(View.GONE);
                tvCont.setText(ResourceUtils.getString(StringIds.wd_message_no_label_was_found));
                onlineList.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.VISIBLE);
                onlineList.setVisibility(View.GONE);
            }

            populateList(account, templates, onlineAdapter, onlineList, onlineRadio, StringIds.DzDataController_online);
        });
    }

    /**
     * Rebuilds the online user groups first, then the template list for the stored user.
     */
    private void refreshOnlineUsers(boolean autoLogin) {
        refreshOnlineUserList(autoLogin);
        refreshOnlineList();
    }

    /**
     * Builds the grouped online user list. When no user ID is stored yet, the first shown user's
     * ID is stored and saved. buildGroupMap groups the users, and each group becomes a header row
     * (type 1, the group name) followed by one row per user (type 2). With autoLogin, the stored
     * user's row is marked selected and scrolled near the middle.
     */
    final void refreshOnlineUserList(boolean autoLogin) {
        WdAccount account = WdAccountConfiguration.getWdOnlineAccount();
        if (null == account || null == account.accountInfo)
            return;
        WdAccountInfo info = account.accountInfo;
        List<WdAccountInfo> users = account.getShownWdAccountInfoList(DzApplication.getLanguage().code, true);
        // For example, an empty stored userID with shown users [U1, U2] stores and saves U1's ID,
        // so the auto-select below can find U1.
        if (StringUtils.isEmpty(info.userID) && null != users && !users.isEmpty()) {
            info.userID = users.get(0).userID;
            account.saveToLogin();
        }
        buildGroupMap(users);//刷新用户列表
        List messages = new ArrayList();
        for (int i = 0; i < groupNames.size(); i++) {
            String name = (String) groupNames.get(i);
            messages.add(new OnlineUserMsg(1, name, null, false));
            if (null != groupUsers && !groupUsers.isEmpty()) {
                List<WdAccountInfo> groupUserList = (List) groupUsers.get(i);
                for (WdAccountInfo user : groupUserList) {
                    messages.add(new OnlineUserMsg(2, null, user, false));
                }
            }
        }
        //自动选中
        if (autoLogin) {
            String originUserId = account.accountInfo.userID;
            int position = 0;
            if (!StringUtils.isEmpty(originUserId)) {
                for (int j = 0; j < messages.size(); j++) {
                    WdAccountInfo userInfo = ((OnlineUserMsg) messages.get(j)).userInfo;
                    if (userInfo != null && StringUtils.equalsNullable(originUserId, userInfo.userID)) {
                        position = j;
                        break;
                    }
                }
            }
            // No match keeps position 0, which is a header row. For example, with a header at 0
            // and users at 1 and 2, a stored user matching row 2 marks row 2.
            if (messages.size() > position) {
                ((OnlineUserMsg) messages.get(position)).isSelected = true;
            }
            int scrollPos = position;
            onlineUserList.post(() -> {
                LinearLayoutManager agerManger = (LinearLayoutManager) onlineUserList.getLayoutManager();
                if (agerManger == null) {
                    return;
                }
                Activity activity = getActivity();
                float density = ScreenUtils.getDensity(activity);
                // The offset is half the list height minus 48 dp, the same formula
                // refreshCloudAccounts uses.
                agerManger.scrollToPositionWithOffset(scrollPos, (int) ((onlineUserList.getHeight() / 2.0F) - (density * 48.0F)));
            });
        }
        onlineUserAdapter.setUsers(messages);
        onlineUserAdapter.notifyDataSetChanged();
        // buildGroupMap rebuilds only while both lists are empty. Clearing them here lets the next
        // call regroup; otherwise the old grouping would be reused.
        groupNames.clear();
        groupUsers.clear();
    }

    /**
     * Pull-to-refresh path for the online tab. It downloads the online account list and, on
     * success, redraws the users without auto-select. It then downloads the template list whether
     * or not that succeeded, and redraws the users and list when it completes.
     */
    private void refreshOnlineAccounts() {
        WdAccountConfiguration.getWdOnlineAccount().downloadAccountList(success -> {
            if (success) {
                ViewHandlers.mainHandler().post(() -> refreshOnlineUserList(false));
            }
            WdAccountConfiguration.getWdOnlineAccount().downloadLabelTemplateList(false,
                    () -> ViewHandlers.mainHandler().post(() -> refreshOnlineUsers(false)));
        });
    }

    /**
     * Tab-entry path for the online tab. On success it auto-selects the stored user, and after the
     * template download it calls refreshOnlineList, which posts its own redraw.
     */
    private void downloadOnlineAccounts() {
        WdAccount account = WdAccountConfiguration.getWdOnlineAccount();
        if (account == null)
            return;
        account.downloadAccountList(success -> {
            if (success) {
                ViewHandlers.mainHandler().post(() -> refreshOnlineUserList(true));
            }
            account.downloadLabelTemplateList(false, () -> refreshOnlineList());
        });
    }

    /**
     * Redraws the list for sourceType; resume, reload and printer loss use it.
     */
    private void refreshCurrentTab() {
        if (sourceType == 0)
            refreshLocalList();
        else if (sourceType == 1)
            refreshOnlineList();
        else if (sourceType == 2)
            refreshCloudList();
    }

    /**
     * Pull-to-refresh path for the cloud tab. On success the child accounts are redrawn without
     * scrolling, and then the templates are downloaded and the cloud list is redrawn.
     */
    private void refreshRemoteAccounts() {
        WdAccountConfiguration.getWdRemoteAccount().downloadAccountList(success -> {
            if (success) {
                refreshCloudAccounts(false);
            }
            WdAccountConfiguration.getWdRemoteAccount().downloadLabelTemplateList(false, () -> refreshCloudList());
        });
    }

    /**
     * Used on entering the cloud tab and after a login. It downloads the account list and, on
     * success, scrolls to the current child. It then downloads templates without a completion
     * callback.
     */
    final void downloadRemoteAccounts() {
        WdAccount account = WdAccountConfiguration.getWdRemoteAccount();
        if (account == null) {
            return;
        }
        account.downloadAccountList(success -> {
            if (success) {
                refreshCloudAccounts(true);
            }
            account.downloadLabelTemplateList(false);
        });
    }

    /**
     * Maps sourceType to an account: 0 gives local and 2 gives remote. Any other value, including
     * 1 and the initial -1, gives the online account.
     */
    final WdAccount currentAccount() {
        if (sourceType == 0) {
            return WdAccountConfiguration.getWdLocalAccount();
        } else {
            return sourceType == 2 ? WdAccountConfiguration.getWdRemoteAccount() : WdAccountConfiguration.getWdOnlineAccount();
        }
    }

    /**
     * Groups the online users by parent group. It runs only when users is non-null and groupNames
     * and groupUsers are both empty. It then replaces groupInfoMap, sorts the users in place, and
     * splits each user's group path on '/'. Segment 2 is the parent name: groupNames lists parents
     * in order of first appearance, and groupUsers holds each parent's users at the same index.
     * Segment 3 keys groupInfoMap to the user.
     */
    private void buildGroupMap(List users) {
        if (null != users) {
            if (null == groupNames || groupNames.isEmpty()) {
                if (null == groupUsers || groupUsers.isEmpty()) {
                    Map groupUserMap = new HashMap();
                    groupInfoMap = new HashMap();
                    groupNames = new ArrayList();
                    groupUsers = new ArrayList();
                    if (!users.isEmpty()) {
                        // The sort comes first, so group order, and user order within a group,
                        // follow the natural order of displayGroupIndex.
                        users.sort((Comparator<WdAccountInfo>) (infoOne, infoTwo) -> StringUtils.naturalCompare(infoOne.displayGroupIndex(), infoTwo.displayGroupIndex()));

                        for (int i = 0; i < users.size(); i++) {
                            WdAccountInfo user = (WdAccountInfo) users.get(i);
                            String groupDisplay = getGroupNameForUser(user);
                            if (!StringUtils.isEmpty(groupDisplay)) {
                                String[] groupSplits = groupDisplay.split("/");
                                if (groupSplits.length != 0) {
                                    // For example, 'x/y/Parent/Child' gives parent 'Parent' and
                                    // group 'Child'. A path with fewer than three segments puts
                                    // the user under the empty parent name.
                                    String parentName = groupSplits.length > 2 ? StringUtils.trimToEmpty(groupSplits[2]) : "";
                                    String groupName = groupSplits.length > 3 ? StringUtils.trimToEmpty(groupSplits[3]) : "";
                                    if (!groupUserMap.containsKey(parentName)) {
                                        List userList = new ArrayList();
                                        userList.add(user);
                                        groupUserMap.put(parentName, userList);
                                        groupNames.add(parentName);
                                    } else {
                                        List userList = (List) groupUserMap.get(parentName);
                                        if (userList == null) {
                                            userList = new ArrayList();
                                            userList.add(user);
                                            groupUserMap.put(parentName, userList);
                                            groupNames.add(parentName);
                                        } else {
                                            userList.add(user);
                                        }
                                    }
                                    // A later user with the same group segment overwrites the
                                    // earlier one, so each key maps to the last user seen.
                                    groupInfoMap.put(groupName, user);
                                }
                            }
                        }

                        for (int i = 0; i < groupNames.size(); i++) {
                            String key = (String) groupNames.get(i);
                            List groupUser = (List) groupUserMap.get(key);
                            groupUsers.add(groupUser);
                        }
                    }
                }
            }
        }
    }

    /**
     * Splits groupNameF on the literal '|=|' separator and returns the first entry that contains
     * the current language code followed by '='. Otherwise it returns groupName. The entry is
     * returned whole, including its 'code=' text. For example, with code 'en',
     * 'zh=a/b/c/d|=|en=a/b/C/D' yields 'en=a/b/C/D'.
     */
    private String getGroupNameForUser(WdAccountInfo accountInfo) {
        if (accountInfo == null) {
            return null;
        }
        String name = accountInfo.groupName;
        String locallizeGroupName = accountInfo.groupNameF;

        String language = DzApplication.getLanguage().code;
        if (StringUtils.contains(locallizeGroupName, language)) {
            String[] nameTextArray = locallizeGroupName.split("[|]=[|]");
            for (String lan : nameTextArray) {
                if (StringUtils.contains(lan, language + "=")) {
                    return lan;
                }
            }
        }
        return name;
    }

    /**
     * 取本地化分组路径中的组名（第四段），优先当前语言
     */
    final String getGroupNameFromInfo(WdAccountInfo info) {
        // result holds the fallback taken from the first entry. It is null when that entry has
        // fewer than four '/' segments.
        String result = null;
        if (info == null) {
            return null;
        }
        String localizedGroupName = info.groupNameF;
        if (StringUtils.isEmpty(localizedGroupName)) {
            return null;
        }
        // For example, 'zh=a/b/c/d|=|en=a/b/C/D' returns 'D' for language 'en' and falls back to
        // 'd' for 'fr'. The language scan runs only when there are at least two entries, and it
        // takes the first trimmed entry that starts with the code and has four or more segments.
        String[] names = localizedGroupName.split("[|]=[|]");
        if (names.length > 0 && !StringUtils.isEmpty(names[0])) {
            String[] parts = names[0].split("/");
            if (parts.length > 3) {
                result = parts[3];
            }
        }
        if (names.length > 1) {
            String language = DzApplication.getLanguage().code;
            for (String name : names) {
                if (!StringUtils.isEmpty(name) && StringUtils.startsWith(name.trim(), language)) {
                    String[] parts = name.split("/");
                    if (parts.length > 3) {
                        return parts[3];
                    }
                }
            }
        }
        return result;
    }

    /**
     * Deletes the selected templates after a confirmation sheet. It returns silently when nothing
     * is selected or when the current account cannot update templates. Only local and cloud
     * accounts are handled. After removal, it dismisses the progress dialog and leaves
     * multi-select. It then reloads: the cloud account by downloading again, the local account by
     * redrawing.
     */
    private void deleteSelectedTemplates() {
        if (selectedTemplates == null || selectedTemplates.isEmpty())
            return;
        List selectedList = getSelectedTemplates();
        // The permission check depends only on the account, so any loaded template decides the
        // result. With no loadable template, the check is skipped.
        for (Object obj : selectedList) {
            WdLabelTemplate template = (WdLabelTemplate) obj;
            if (template != null) {
                if (!currentAccount().canUpdateLabelTemplate())
                    return;
            }
        }
        new AlertView(ResourceUtils.getString(StringIds.wd_tip_operation_cannot_resumed),
                null, ResourceUtils.getString(BaseStringIds.DzCommon_cancel),
                new String[]{ResourceUtils.getString(StringIds.wd_delete_template)},
                null, activity, AlertView.Style.ActionSheet, (o, tag) -> {
            if (tag == 0) {
                WdAccount account = currentAccount();
                if (account.isLocalDire() || account.isCloudDire()) {
                    // selectedList was captured before the sheet opened, so selection changes made
                    // while the sheet is showing are not deleted.
                    account.removeLabelTemplateList(selectedList, () -> {
                        ViewHandlers.mainHandler().post(() -> dismissProgressDialog());
                        exitMultiSelect();
                        if (account.isCloudDire()) {
                            account.downloadLabelTemplateList(false);
                        } else if (account.isLocalDire()) {
                            refreshLocalList();
                        }
                    });
                }
            }
        }).setOnDismissListener(v -> {
        }).show();
    }

    /**
     * Reloads each selected path through WdLabelTemplateCache instead of using the stored values.
     * It skips paths that no longer load and follows the map's iteration order.
     */
    private List getSelectedTemplates() {
        List result = new ArrayList();
        if (selectedTemplates != null) {
            Set selectedEntrySet = selectedTemplates.entrySet();
            Iterator selectedIterator = selectedEntrySet.iterator();
            while (selectedIterator.hasNext()) {
                Map.Entry entry = (Map.Entry) selectedIterator.next();
                WdLabelTemplate template = WdLabelTemplateCache.loadWdLabelTemplateByFilePath((String) entry.getKey());
                if (template != null) {
                    result.add(template);
                }
            }
        }
        return result;
    }

    /**
     * 重命名目录组
     */
    final void renameGroupInTemplates(String oldName, String newName) {
        // Rewrites templateGroup for every template in the local directory's cached list, then
        // saves the list. Entries equal to oldName become newName, and other entries stay only if
        // they are still in shownGroupList. A null or empty newName therefore drops oldName. For
        // example, 'A,B,Old' with Old renamed to New and groups [A, New] becomes 'A,New'.
        WdAccount account = WdAccountConfiguration.getWdLocalAccount();
        if (account != null && account.accountInfo != null) {
            String dire = account.accountInfo.direPath;
            // The cache key is the root directory joined with the account's direPath, with a
            // trailing separator added.
            String dirPath = FileUtils.appendSeparator(AppPaths.ROOT_DIR + dire);
            WdLabelTemplates labels = WdLabelTemplateCache.templateListCacheForDirePath(dirPath);
            if (labels != null && labels.items != null) {
                List<String> groups = WdLabelTemplateManager.shownGroupList();
                for (WdLabelTemplate label : labels.items) {
                    String template_group = label.templateGroup;
                    if (!StringUtils.isEmpty(template_group)) {
                        String[] groupArray = template_group.split(",");
                        List newGroupList = new ArrayList();
                        for (String group_name : groupArray) {
                            if (StringUtils.equalsNullable(group_name, oldName) && !StringUtils.isEmpty(newName)) {
                                newGroupList.add(newName);
                            } else if (groups != null && groups.contains(group_name)) {
                                newGroupList.add(group_name);
                            }
                        }
                        label.templateGroup = TextUtils.join(",", newGroupList);
                    }
                }
                WdLabelTemplateCache.saveWdLabelTemplates(dirPath, labels);
            }
        }
    }

    /**
     * Writes the chosen names, comma-joined, onto each selected template object and saves it under
     * its path. A null or empty array clears the groups to an empty string.
     */
    private void setTemplateGroups(String[] groups) {
        if (selectedTemplates != null) {
            Iterator entryIterator = selectedTemplates.entrySet().iterator();
            while (entryIterator.hasNext()) {
                Map.Entry entry = (Map.Entry) entryIterator.next();
                String key = (String) entry.getKey();
                WdLabelTemplate value = (WdLabelTemplate) entry.getValue();
                if (groups != null && groups.length > 0) {
                    List result = new ArrayList(Arrays.asList(groups));
                    value.templateGroup = TextUtils.join(",", result);
                } else {
                    value.templateGroup = "";
                }
                WdLabelTemplateCache.reviseWdLabelTemplateByFilePath(value, key);
            }
        }
    }

    /**
     * Toggles select-all for the tab that is showing. When the selection is null, or its size
     * differs from the row count, each TemplateListItem row's template is added under its path.
     * When the sizes are equal, the map is replaced with an empty one. For example, with 5 rows
     * and 2 selected, a tap selects all 5, and a second tap clears them. The list is then redrawn
     * so the rows show their check state.
     */
    private void selectAllTemplates() {
        List list;
        if (sourceType == 0)
            list = localAdapter.getItems();
        else if (sourceType == 1)
            list = onlineAdapter.getItems();
        else if (sourceType == 2)
            list = cloudAdapter.getItems();
        else
            return;
        if (list == null || list.isEmpty())
            return;
        if (selectedTemplates == null || selectedTemplates.size() != list.size()) {
            for (int i = 0; i < list.size(); i++) {
                ItemBase items = (ItemBase) list.get(i);
                if (items instanceof TemplateListItem) {
                    WdLabelTemplate transfer = ((TemplateListItem) items).loadTemplate();
                    String filePath = transfer.filePath();
                    selectedTemplates.put(filePath, transfer);
                }
            }
        } else {
            selectedTemplates = new HashMap<>();
        }
        if (sourceType == 0)
            refreshLocalList();
        else if (sourceType == 1)
            refreshOnlineList();
        else if (sourceType == 2)
            refreshCloudList();
        updateSelectionState();
    }

    /**
     * Updates the multi-select bar from selectedTemplates and the row count of the current tab's
     * adapter. The check is filled only when the selected count equals the row count, so 3 of 3
     * shows it filled and 2 of 3 shows it empty. Upload is always visible. With no rows, group and
     * delete are hidden. Otherwise local shows both, online shows neither, and cloud shows only
     * delete.
     */
    final void updateSelectionState() {
        String selectTip;
        int totalItems = 0;
        if (sourceType == 0) {
            List list = localAdapter.getItems();
            totalItems = list != null ? list.size() : 0;
        } else if (sourceType == 1) {
            List list = onlineAdapter.getItems();
            totalItems = list != null ? list.size() : 0;
        } else if (sourceType == 2) {
            List list = cloudAdapter.getItems();
            totalItems = list != null ? list.size() : 0;
        }
        if (selectedTemplates == null || selectedTemplates.isEmpty()) {
            selectTipText.setText("");
            selectAllImage.setBackground(DrawableUtils.tint(activity, DrawableIds.check_unselected, ColorResources.DZ_GRAY_COLOR));
        } else {
            selectTip = "(" +
                    ResourceUtils.formatString(StringIds.wd_tip_template_selected, new Object[]{selectedTemplates.size()}) + ")";
            selectTipText.setText(selectTip);
            if (selectedTemplates.size() == totalItems) {
                selectAllImage.setBackground(DrawableUtils.tint(activity, DrawableIds.check_selected, ColorResources.DZ_BASE_COLOR));
            } else {
                selectAllImage.setBackground(DrawableUtils.tint(activity, DrawableIds.check_unselected, ColorResources.DZ_GRAY_COLOR));
            }
        }
        uploadImage.setVisibility(View.VISIBLE);
        if (totalItems == 0) {
            groupImage.setVisibility(View.GONE);
            deleteImage.setVisibility(View.GONE);
        } else if (sourceType == 0) {
            groupImage.setVisibility(View.VISIBLE);
            deleteImage.setVisibility(View.VISIBLE);
        } else if (sourceType == 1) {
            groupImage.setVisibility(View.GONE);
            deleteImage.setVisibility(View.GONE);
        } else {
            groupImage.setVisibility(View.GONE);
            deleteImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sheet positions 0 to 6 map one to one onto sortMode, and any other position leaves sortMode
     * unchanged. The current list is redrawn each time the callback runs, so populateList sorts
     * the rows again.
     */
    private void showSortDialog() {
        new AlertView(null, null, ResourceUtils.getString(StringIds.DzCommon_cancel),
                null, new String[]{
                ResourceUtils.getString(StringIds.wd_default_sort), ResourceUtils.getString(StringIds.wd_template_sort_name_ascending),
                ResourceUtils.getString(StringIds.wd_template_sort_name_descending), ResourceUtils.getString(StringIds.wd_template_sort_width_ascending),
                ResourceUtils.getString(StringIds.wd_template_sort_width_descending), ResourceUtils.getString(StringIds.wd_template_sort_height_ascending),
                ResourceUtils.getString(StringIds.wd_template_sort_height_descending)
        }, activity, AlertView.Style.ActionSheet, (o, position) -> {
            switch (position) {
                case 0:
                    sortMode = 0;
                    break;
                case 1:
                    sortMode = 1;
                    break;
                case 2:
                    sortMode = 2;
                    break;
                case 3:
                    sortMode = 3;
                    break;
                case 4:
                    sortMode = 4;
                    break;
                case 5:
                    sortMode = 5;
                    break;
                case 6:
                    sortMode = 6;
                    break;
            }
            refreshCurrentList();
        }).setOnDismissListener((v) -> {
        }).show();
    }

    /**
     * Swaps the function row for the cancel button and the bottom bar. It sets the mode flag
     * before redrawing, so the rows are built as selectable, and then starts an empty selection.
     */
    private void enterMultiSelect() {
        multiSelectCancel.setVisibility(View.VISIBLE);
        bottomView.setVisibility(View.VISIBLE);
        functionLayout.setVisibility(View.GONE);
        multiSelectMode = true;
        refreshCurrentList();
        selectedTemplates = new HashMap();
        updateSelectionState();
    }

    /**
     * Posted to the main handler so download and login callbacks can call it. It resets the mode
     * and then redraws the current list.
     */
    final void exitMultiSelect() {
        ViewHandlers.mainHandler().post(() -> {
            resetSelectionMode();
            refreshCurrentList();
        });
    }

    /**
     * The null checks let this run before initViews has found the views. The map is cleared rather
     * than dropped, so it stays non-null for later taps.
     */
    private void resetSelectionMode() {
        if (multiSelectCancel != null) {
            multiSelectCancel.setVisibility(View.GONE);
        }
        if (selectedTemplates != null) {
            selectedTemplates.clear();
        }
        if (bottomView != null) {
            bottomView.setVisibility(View.GONE);
        }
        if (functionLayout != null) {
            functionLayout.setVisibility(View.VISIBLE);
        }
        multiSelectMode = false;
    }

    /**
     * Uploads the selection according to the remote login type. Factory-password logins first pick
     * target users in UploadSelectUserActivity, and UploadUserSelectCallback continues from there.
     * Manager-password user logins get an action list whose upload entry sends the templates to
     * the account's own shown id. Other login types do nothing here.
     */
    private void uploadSelectedTemplates() {
        if (selectedTemplates == null || selectedTemplates.isEmpty()) {
            return;
        }
        List templates = getSelectedTemplates();
        WdAccount remoteAccount = WdAccountConfiguration.getWdRemoteAccount();
        int loginType = remoteAccount.accountInfo.loginType;
        List actions = new ArrayList();
        actions.add(ResourceUtils.getString(StringIds.DzCommon_upload));
        if (loginType != ActLoginType.WdLoginTypeFactoryByFactoryPSW.getValue()
                && loginType != ActLoginType.WdLoginTypeUserByFactoryPSW.getValue()) {
            if (loginType == ActLoginType.WdLoginTypeUserByManagerPSW.getValue()) {
                AlertListDialog dialog = new AlertListDialog(null, actions,
                        ResourceUtils.getColor(ColorResources.DZ_SYSTEM_ACTION_COLOR), which -> {
                    if (which == 0) {
                        String userId = remoteAccount.accountInfo.shownAccountId();
                        List accountIds = new ArrayList<>();
                        accountIds.add(userId);
                        remoteAccount.uploadLabelTemplateList(templates, accountIds, () -> {
                            exitMultiSelect();
                            // The counter goes 0, 1, 2, 3, 4, 5, and the completion that finds 5
                            // reloads the cloud list and starts again at 0.
                            if (uploadRetryCount == 5) {
                                refreshCloudList();
                                uploadRetryCount = 0;
                            } else {
                                uploadRetryCount++;
                            }
                        });
                    }
                });
                // The dialog is shown 100 ms later through the activity's support fragment
                // manager.
                ViewHandlers.mainHandler().postDelayed(() -> dialog.show(activity.getSupportFragmentManager(), "uploadDialog"), 100);
            }
        } else {
            UploadSelectUserActivity.start(activity, new UploadUserSelectCallback(this, actions, remoteAccount, templates));
        }
    }

    /**
     * Opens the group picker and applies a String result to every selected template. For example,
     * 'A,B' sets both groups, while an empty string splits to one empty name and so clears the
     * groups.
     */
    private void showGroupDialog() {
        SetLabelGroupActivity.start(activity, null,
                new DzActivity.ActivityCallback() {
                    @Override
                    public void onOk(Activity activity, Object data) {
                        if (data instanceof String) {
                            String result = (String) data;
                            String[] tags = result.split(",");
                            setTemplateGroups(tags);
                            exitMultiSelect();//设置完分组标签，退出多选模式
                        }
                    }
                });
    }

    /**
     * Lets the user pick a second template for the given one. The picker returns a Map, whose
     * templateID opens the scan template settings for the source path with the given editType. A
     * null result does nothing.
     */
    private void selectTemplateTarget(WdAccount account, WdLabelTemplate template, String editType) {
        String path = template.filePath();
        ScanToSelectTemplateActivity.start(activity, path, path, account,
                new DzActivity.ActivityCallback() {
                    @Override
                    public void onOk(Activity activity, Object data) {
                        if (data == null)
                            return;
                        Map result = (Map) data;
                        String targetId = (String) result.get("templateID");
                        // TemplateFragment.this.activity is named because the callback's activity
                        // parameter hides the field.
                        ScanTemplateSettingsActivity.start(TemplateFragment.this.activity, path, targetId, editType, null);
                    }
                });
    }

    /**
     * When logged in, the account info screen opens, and OK refreshes the child accounts, the
     * cloud list and the title user. When logged out, the login screen opens with
     * LoginResultCallback.
     */
    private void onLoginUserClick() {
        if (WdAccountManager.isRemoteLogin()) {
            LoginInfoActivity.start(activity, true, new DzActivity.ActivityCallback() {
                @Override
                public void onOk(Activity activity, Object data) {
                    refreshCloudAccounts(true);
                    refreshCloudList();
                    refreshLoginUser();
                }
            });
        } else {
            LoginActivity.start(activity, new LoginResultCallback(this));
        }
    }

    /**
     * Offers two actions for one template. Index 0 opens the scan template settings for this
     * template alone with edit type '1'. Any other index picks a second template through
     * selectTemplateTarget with edit type '2'.
     */
    final void showTemplateActions(WdAccount account, WdLabelTemplate template) {
        List actions = new ArrayList<>();
        actions.add("使用单张模板生成二维码");
        actions.add("选择多张模板生成二维码");
        AlertListDialog dialog = new AlertListDialog(null, actions,
                ResourceUtils.getColor(ColorResources.DZ_SYSTEM_ACTION_COLOR), which -> {
            if (which == 0) {
                String path = template.filePath();
                ScanTemplateSettingsActivity.start(activity, path, template.templateID, "1", null);
            } else {
                selectTemplateTarget(account, template, "2");
            }
        });
        dialog.show(activity.getSupportFragmentManager(), "AlertListDialog");
    }

    /**
     * Adds the typed name through WdLabelTemplateManager.addGroup. Its completion redraws the
     * group rows, keeping their scroll position, and then the local list.
     */
    private void showNewGroupDialog() {
        new InputDialog(ResourceUtils.getString(StringIds.wb_data_type_new_grouped), null, null, false, (edit, code) -> {
            WdLabelTemplateManager.addGroup(edit, () -> {
                // 刷新
                refreshGroupList(false);
                // 本地模板列表
                refreshLocalList();
            });
        }).show(getChildFragmentManager(), "InputDialog");
    }

    /**
     * Only stores the static index. switchTab applies it in onCreateView, or when the pager
     * container's width next changes.
     */
    public void setSelectedTab(int index) {
        selectedTab = index;
    }

    public void setSearchListener(TemplateFragment.SearchListener listener) {
        searchListener = listener;
    }

    /**
     * Creates and shows the dialog on the main thread unless the activity is finishing. Each call
     * stores a new dialog in the field.
     */
    private void showProgressDialog(int msgId) {
        ViewHandlers.mainHandler().post(() -> {
            if (!activity.isFinishing()) {
                progressDialog = DialogHelper.createLoadingDialog(activity, msgId);
                if (progressDialog != null)
                    progressDialog.show();
            }
        });
    }

    /**
     * Dismisses only the dialog stored in progressDialog by the last show.
     */
    final void dismissProgressDialog() {
        if (null != progressDialog)
            progressDialog.dismiss();
    }

    /**
     * Posts the show first and the dismissal 1.5 s later, so the dialog appears briefly during a
     * user switch.
     */
    final void showLoadingThenDismiss() {
        showProgressDialog(0);
        ViewHandlers.mainHandler().postDelayed(() -> dismissProgressDialog(), 1500);
    }

    @Override
    public void onPrinterUnavailable() {
        super.onPrinterUnavailable();
        refreshCurrentTab();
    }

    /**
     * Caches the host activity and listens for the PrintExcel fragment result. It stores the
     * result's data file path and sheet ID for the next template tap.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (DzActivity) getActivity();
        getParentFragmentManager().setFragmentResultListener("PrintExcel", this, (requestKey, result) -> {
            pendingDataFilePath = result.getString("dataFilePath");
            pendingSheetId = result.getString("currSheetID");
        });
    }

    /**
     * The order matters. Views are found before any refresh, and the lists are filled before
     * switchTab applies the saved tab. The three change handlers are registered last, so they only
     * fire once the views exist, and onDestroyView removes them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.fragment_layout_template, container, false);
        int tabIndex = TemplateFragment.selectedTab;
        initViews(view);
        refreshTexts();
        refreshLocalUsers();
        refreshLocalList();
        refreshOnlineUserList(true);
        refreshOnlineList();
        refreshCloudList();
        refreshRemoteLogin(true);
        switchTab(tabIndex, false);
        WdLabelTemplateManager.piLabelChanged.addHandler(templateChangeHandler);
        WdAccount.piLoginChanged.addHandler(loginChangeHandler);
        AvatarManager.piAvatarChanged.addHandler(avatarChangeHandler);
        return view;
    }

    /**
     * Unregisters the three handlers so no change message reaches views that are gone, and removes
     * any guide overlay.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        WdLabelTemplateManager.piLabelChanged.removeHandler(templateChangeHandler);
        WdAccount.piLoginChanged.removeHandler(loginChangeHandler);
        AvatarManager.piAvatarChanged.removeHandler(avatarChangeHandler);
        GuideManager.removeOverlay();
    }

    /**
     * On becoming visible again, the online tab rebuilds its users and list, and the cloud tab
     * syncs its login state again. The local tab is left as it is.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            return;
        }
        ViewHandlers.mainHandler().post(() -> {
            if (sourceType == 1) {
                refreshOnlineUsers(false);
            } else if (sourceType == 2) {
                refreshRemoteLogin(false);
            }
        });
    }

    /**
     * Checks the remote user's status with the server on every resume, then redraws the visible
     * list.
     */
    @Override
    public void onResume() {
        super.onResume();
        checkRemoteUserStatus();
        refreshCurrentTab();
    }

    /**
     * Sends a request built from WdAccountCache.sCloudURL and the remote account's loginID.
     * Success is ignored. A failure with StatusCode_NeedRelogin shows a toast and logs the remote
     * account out.
     */
    private void checkRemoteUserStatus() {
        WdLabelTemplateUploadInfo info = new WdLabelTemplateUploadInfo();
        WdAccount remoteAccount = WdAccountConfiguration.getWdRemoteAccount();

        String url = WdAccountCache.sCloudURL + "/api/template?loginID=" + remoteAccount.accountInfo.loginID;
        ApiResult.request(url, info, WdLabelTemplateUploadInfo.class, new ApiResult.Listener<WdLabelTemplateUploadInfo>() {
            @Override
            public void onSucceed(WdLabelTemplateUploadInfo data) {
            }

            @Override
            public void onFailed(ApiResult result) {
                if (result != null) {
                    if (result.statusCode == ApiResult.StatusCode_NeedRelogin) {
                        ToastUtils.show(ResourceUtils.getString(StringIds.DzDataController_api_error_user_status_changed_need_relogin));
                        remoteAccount.logout(null);
                    }
                }
            }
        });
    }

    /**
     * The guide is shown only once the view exists, because its tips anchor on the tab radios.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showGuideTip();
    }

    /**
     * Passes the scanned text to ScanManager. Status 0 shows the text as a toast, status 10 opens
     * the scan login screen, and other statuses do nothing here. A null result is ignored.
     */
    static class ScanResultCallback extends ScanHelper.ScanCallback {
        final TemplateFragment fragment;

        ScanResultCallback(TemplateFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onResult(ScanHelper.ScanResult result) {
            if (result == null) {
                return;
            }

            ScanManager.sScanManger.onScanOK(fragment.activity, result.text, (status) -> {
                if (status == 0) {
                    ToastUtils.show(fragment.activity, result.text);
                } else if (10 == status) {
                    ScanLoginActivity.start(fragment.activity, null);
                }
            });
        }
    }
}
