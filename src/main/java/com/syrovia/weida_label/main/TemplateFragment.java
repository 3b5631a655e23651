/*
 * Shows label templates on three pages (local files, shared online labels and the signed-in cloud
 * account) in a ViewPager, with radio buttons above it and a bar that slides under the checked
 * button. onCreateView builds the panels and lists, then registers main-thread handlers with the
 * LabelsManager and LoginManager change events so each list rebuilds itself when its data changes;
 * onDestroyView removes those handlers. switchPage is the central path for radio clicks, swipes,
 * scans and searches: it moves the static currentPageIndex, reloads the page that is shown and
 * animates the bar. A multi-select mode gathers label file paths in selectedLabels, which the
 * delete and upload actions turn into LabelInfo lists. The pager's third slot holds either the
 * login prompt or the cloud panel, and updateLoginState swaps between them.
 */
package com.syrovia.weida_label.main;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.syrovia.android.weida.R;
import com.syrovia.cloud.label.LabelsManager;
import com.syrovia.cloud.login.Login;
import com.syrovia.cloud.login.LoginManager;
import com.syrovia.cloud.user.User;
import com.syrovia.cloud.user.UserManager;
import com.syrovia.common.DzApplication;
import com.syrovia.common.DzConfig;
import com.syrovia.common.FileUtils;
import com.syrovia.common.StringUtils;
import com.syrovia.data.DzPrinterInfo;
import com.syrovia.manager.DzPrinterManager;
import com.syrovia.view.DialogHelper;
import com.syrovia.view.DzActivity;
import com.syrovia.view.DzFrameLayout;
import com.syrovia.view.DzListView;
import com.syrovia.view.DzPagerAdapter;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.ViewUtils;
import com.syrovia.view.alertView.listener.OnDismissListener;
import com.syrovia.view.alertView.listener.OnItemClickListener;
import com.syrovia.view.alertView.view.AlertView;
import com.syrovia.view.ios.IOSImageView;
import com.syrovia.view.ios.IOSTextView;
import com.syrovia.view.menu.ItemsAdapter;
import com.syrovia.weida.adapter.CloudUserAdapter;
import com.syrovia.weida.main.SearchLabelActivity;
// version A's login screen: it logs in through the old LoginManager, whose state this tab shows
import com.syrovia.weida.main.LoginActivity;
import com.syrovia.weidabase.main.UploadSelectUserActivity;
import com.syrovia.weida_label.adapter.OnlineUserAdapter;
import com.syrovia.weida_label.base.BaseFragment;
import com.syrovia.weida_label.data.OnlineUserMsg;
import com.syrovia.weida_label.view.LabelItem;

import app.res3.ScanHelper;
import app.res3.ScanLauncher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TemplateFragment extends BaseFragment implements View.OnClickListener {
    private ImageView backIcon;
    private LinearLayout searchLayout;
    private LinearLayout functionLayout;
    /**
     * Static, so the chosen page survives when the fragment is recreated; onCreateView reads it as
     * the start page, and setCurrentPageIndex can preset it from outside.
     */
    public static int currentPageIndex = 1;  // 0: 本地页面  1：联网页面  2：云标签页面
    /**
     * Page whose lists and bar position were last applied by switchPage; -1 until the first switch
     * completes, which makes refreshCurrentPage do nothing before then.
     */
    private int displayedPageIndex = -1;
    /**
     * Width reported by the pager bar container's size listener; while it stays -1, switchPage
     * only checks the radio button and moves the pager, since the radio buttons' getLeft values
     * are not laid out yet.
     */
    int pageReady = -1;
    /**
     * Holds the position picked in the sort menu (0 to 4) and is passed as the argument of
     * getLabels and getLabelPaths for every list.
     */
    int labelFolderId = 0;

    private LinearLayout errorLayout;
    private TextView tipContentView;
    private IOSTextView loginButton;
    private LinearLayout bottomLayout;
    private IOSImageView uploadView;
    private IOSImageView deleteView;
    private IOSImageView scanView;
    private IOSImageView sortView;
    private IOSImageView multiSelectView;
    private TextView cancelSelectView;
    private IOSTextView selectTipView;
    private LinearLayout loginUserView;
    SwipeRefreshLayout cloudRefreshLayout;
    SwipeRefreshLayout onlineRefreshLayout;

    private DzListView cloudLabelList;
    private DzListView localLabelList;
    private DzListView onlineLabelList;

    private ItemsAdapter cloudMenuAdapter;
    private ItemsAdapter localMenuAdapter;
    private ItemsAdapter onlineMenuAdapter;

    RecyclerView onlineUserRecycler;
    private OnlineUserAdapter onlineUserAdapter;
    RecyclerView cloudUserRecycler;
    private CloudUserAdapter cloudUserAdapter;

    private DzPagerAdapter pagerAdapter;
    private ViewPager templatePager;
    private View localPanel;
    private View loginPanel;
    private View cloudPanel;
    private View onlinePanel;
    View pagerBar;
    RadioButton localRadio;
    private RadioButton cloudRadio;
    private RadioButton onlineRadio;

    boolean multiSelectMode = false;
    /**
     * Used as a set of label file paths (key and value are the same path); null until multi-select
     * is first entered.
     */
    Map<String, String> selectedLabels;
    private Handler loginStatusHandler;
    private Handler localLabelsHandler;
    private Handler onlineLabelsHandler;
    private Handler cloudLabelsHandler;
    private String lastCloudUserId;
    DzActivity activity;
    Dialog progressDialog;
    /**
     * Parallel lists filled by setOnlineUsers: group i's name is onlineGroupNames[i] and its users
     * are onlineGroupUsers[i]; refreshOnlineUserList clears both after reading them.
     */
    private List<String> onlineGroupNames = new ArrayList<>();
    private List<List<User.UserInfo>> onlineGroupUsers = new ArrayList<>();
    /**
     * Keyed by the fourth "/" segment of each user's group path, as built in setOnlineUsers.
     */
    Map<String, User.UserInfo> userInfoByName;
    GroupSelectListener groupSelectListener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be a DzActivity, or this cast throws; the field is later passed to every
        // started activity and dialog.
        activity = (DzActivity) getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_layout_template, container, false);
        // The start page is taken before anything below can call switchPage, so both
        // switchPage(startPage, …) calls use the page held when the view was created.
        int startPage = currentPageIndex;

        initViews(view);
        initLoginTip(view);

        pagerAdapter = new DzPagerAdapter();
        localPanel = view.findViewById(R.id.temp_panel_local);
        pagerAdapter.addView(localPanel);

        onlinePanel = view.findViewById(R.id.temp_panel_online);
        pagerAdapter.addView(onlinePanel);

        loginPanel = view.findViewById(R.id.temp_panel_login);
        pagerAdapter.addView(loginPanel);
        cloudPanel = view.findViewById(R.id.temp_panel_cloud);
        pagerAdapter.addView(cloudPanel);
        // Keeps exactly one of the last two panels, so pager index 2 is the cloud panel when
        // signed in to the cloud and the login prompt otherwise; updateLoginState keeps this by
        // adding one panel before removing the other.
        pagerAdapter.views.remove(LoginManager.isLoginCloud() ? loginPanel : cloudPanel);

        cloudUserRecycler = cloudPanel.findViewById(R.id.temp_list_user);
        LinearLayoutManager cloudLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        cloudUserRecycler.setLayoutManager(cloudLayoutManager);

        cloudLabelList = cloudPanel.findViewById(R.id.temp_list_cloud);

        onlineUserRecycler = onlinePanel.findViewById(R.id.temp_list_user_online);
        LinearLayoutManager onlineManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        onlineUserRecycler.setLayoutManager(onlineManager);

        onlineLabelList = onlinePanel.findViewById(R.id.temp_list_online);

        String factoryName;
        // Login status is read under the shared application lock; when it has no entered name, the
        // factory of a connected printer is used as the fallback.
        synchronized (DzApplication.lock) {
            factoryName = LoginManager.getLoginStatus().inputUserName;
        }
        if (TextUtils.isEmpty(factoryName)) {
            DzPrinterInfo printer = DzPrinterManager.getCurrPrinter();
            if (printer != null && printer.isConnected()) {
                User.FactoryUserInfo factoryInfo = LoginManager.getPrinterFactoryID(printer.mDeviceName);
                if (factoryInfo != null) {
                    factoryName = factoryInfo.factoryName;
                }
            }
        }
        if (TextUtils.isEmpty(factoryName)) {
            DzConfig.getString(R.string.factory_name);
        }
        templatePager.setAdapter(pagerAdapter);

        // At this point pageReady is still -1 and currentPageIndex equals startPage, so this only
        // checks the radio button and sets the pager item, with animation forced off.
        switchPage(startPage, true);

        // Swipes reach the same switchPage path as radio clicks; a swipe that lands on the already
        // current page is turned into a non-animated call there.
        templatePager.setOnPageChangeListener(
                new ViewPager.SimpleOnPageChangeListener(){
                    @Override
                    public void onPageSelected(int page) {
                        switchPage(page, true);
                    }
                });

        localLabelList.setAdapter(localMenuAdapter = new ItemsAdapter());
        // Bound to the main looper so the list rebuild runs on the UI thread even when the change
        // event is raised elsewhere.
        LabelsManager.sLocalLabels.piLabelChanged.addHandler(localLabelsHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                refreshLocalLabels();
            }
        });

        refreshLocalLabels();
        localLabelList.setOnItemClickListener(itemClickListener);

        cloudUserRecycler.setAdapter(cloudUserAdapter = new CloudUserAdapter(getActivity(), new ArrayList<User.UserInfo>()) {
                                     }
        );

        // 添加头布局
        View headerView = getLayoutInflater().inflate(R.layout.layout_empty_header, null);
        cloudUserAdapter.setHeaderView(headerView);

        // 添加脚布局
        View footerView = getLayoutInflater().inflate(R.layout.layout_empty_footer, null);
        cloudUserAdapter.setFooterView(footerView);
        cloudLabelList.setAdapter(cloudMenuAdapter = new ItemsAdapter());
        // Besides rebuilding the list, this handler ends the pull-to-refresh spinner started by
        // the cloud refresh listener in initViews.
        LabelsManager.sCloudLabels.piLabelChanged.addHandler(cloudLabelsHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                cloudRefreshLayout.setRefreshing(false);
                refreshCloudLabels();
            }
        });

        refreshCloudLabels();
        cloudLabelList.setOnItemClickListener(itemClickListener);

        // Every login change passes its message code to updateLoginState, which acts only on code
        // 11.
        LoginManager.piLoginChanged.addHandler(loginStatusHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                updateLoginState(msg.what);
            }
        });
        // Calls with 11, the only code updateLoginState handles, so the login-dependent panel, tip
        // text and cloud users are set before any change event arrives.
        updateLoginState(11);

        onlineUserRecycler.setAdapter(onlineUserAdapter = new OnlineUserAdapter(getActivity(), new ArrayList<OnlineUserMsg>()));
        onlineLabelList.setAdapter(onlineMenuAdapter = new ItemsAdapter());
        // The no-argument Handler binds to the looper of the thread that creates it, which here is
        // the main thread running onCreateView.
        LabelsManager.sOnlineLabels.piLabelChanged.addHandler(onlineLabelsHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                onlineRefreshLayout.setRefreshing(false);
                refreshOnlineUsers();
            }
        });
        refreshOnlineUsers();
        onlineLabelList.setOnItemClickListener(itemClickListener);

        ((DzFrameLayout)view.findViewById(R.id.pbar_container)).setOnSizeChangedListener(new DzFrameLayout.OnSizeChangedListener() {
            @Override
            public void onSizeChanged2(FrameLayout v, int w, int h, int oldw, int oldh) {
                // Once the bar container has a width, the page switch is replayed without
                // animation so lists load and the bar lands under the checked radio.
                pageReady = w;
                switchPage(currentPageIndex, false);
            }
        });

        // Repeats the start switch; with pageReady still -1 it again only syncs the radio button
        // and pager item.
        switchPage(startPage, false);
        LoginManager.version();
        return view;
    }

    @Override
    public void onDestroyView() {
        // Each handler is removed from the same event source it was added to in onCreateView.
        super.onDestroyView();
        // The handlers registered in onCreateView end with the view they update.
        LabelsManager.sLocalLabels.piLabelChanged.removeHandler(localLabelsHandler);
        LabelsManager.sCloudLabels.piLabelChanged.removeHandler(cloudLabelsHandler);
        LoginManager.piLoginChanged.removeHandler(loginStatusHandler);
        LabelsManager.sOnlineLabels.piLabelChanged.removeHandler(onlineLabelsHandler);
    }

    /**
     * Shared by the three label lists: in multi-select mode a click toggles the item's path in
     * selectedLabels, otherwise it opens the label file in the editor.
     */
    protected AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            LabelItem item = (LabelItem) parent.getItemAtPosition(position);
            if (item == null) {
                return;
            }
            if (multiSelectMode && selectedLabels != null) {
                if (selectedLabels.containsKey(item.labelFile)) {
                    selectedLabels.remove(item.labelFile);
                } else {
                    selectedLabels.put(item.labelFile, item.labelFile);
                }
                // Rebuilding the page recreates each LabelItem with its selected flag, which is
                // how the toggled check mark appears; the bar is then updated for the new
                // selection.
                refreshCurrentPage();
                updateSelectionBar();
            } else {
                com.syrovia.weidacore.main.EditorActivity.startEditorForFile(activity, item.labelFile);
            }
        }
    };

    /**
     * Returns null when the user manager holds no user list; callers treat that as "leave the list
     * unchanged".
     */
    private List<User.UserInfo> getVisibleUsers() {
        List<User.UserInfo> ret = new ArrayList<>();
        List<User.UserInfo> users;
        boolean isF;

        synchronized (DzApplication.lock) {
            users = UserManager.sUserManager.getUserInfos().items;
            if (users == null) {
                return null;
            }

            // Login types 1 and 2 see every user; any other type sees only users whose
            // hasPublicVisit is true. The list reference and login type are read under the lock,
            // and the filtering loop runs after it is released.
            int loginType = LoginManager.getLoginType();
            isF = loginType == 1 || loginType == 2;
        }
        for (int i = 0; i < users.size(); ++i) {
            User.UserInfo user = users.get(i);

            if (isF || user.hasPublicVisit()) {
                ret.add(user);
            }
        }

        return ret;
    }

    /**
     * Selects the row of the signed-in user, or row 0 when that user is not in the visible list,
     * then scrolls two rows past it.
     */
    protected void refreshCloudUsers() {
        final List<User.UserInfo> userList = getVisibleUsers();
        if (userList == null) {
            return ;
        }
        // A one-element array lets the posted Runnable read the index found by the loop.
        int[] selected = new int[] {0};
        String userID = LoginManager.getLoginResult().userID;
        for (int i = 0; i < userList.size(); ++i) {
            if (StringUtils.equalsNullable(userID, userList.get(i).userID)) {
                selected[0] = i;
                break;
            }
        }
        // The posted Runnable runs on a later UI message, after setUsers below has given the
        // adapter the new list. Example: the signed-in user at index 3 is marked selected and the
        // list scrolls toward position 5.
        cloudUserRecycler.post(new Runnable() {
            @Override
            public void run() {
                cloudUserAdapter.setSelectPosition(selected[0]);
                cloudUserAdapter.notifyDataSetChanged();
                cloudUserRecycler.smoothScrollToPosition(cloudUserAdapter.getSelectPosition() + 2);
            }
        });
        cloudUserAdapter.setUsers(userList);
    }

    @Override
    public void onClick(View v) {
        // Dispatches clicks of every view that initViews registered with this fragment as
        // listener.
        int viewId = v.getId();
        if (viewId == R.id.img_delete) {
            deleteSelectedLabels();
        } else if (viewId == R.id.img_upload) {
            uploadSelectedLabels();
        } else if (viewId == R.id.login_login) {
            LoginActivity.start(activity, null);
        } else if (viewId == R.id.rl_search) {
            openSearch();
        } else if (viewId == R.id.template_scan_view) {
            openScanner();
        } else if (viewId == R.id.template_mutiple_select_view) {
            enterMultiSelect();
        } else if (viewId == R.id.multiple_select_cancel) {
            exitMultiSelect();
        } else if (viewId == R.id.template_sort_view) {
            showSortMenu();
        } else if (viewId == R.id.pager_radio_local) {
            selectLocalPage();
        } else if (viewId == R.id.pager_radio_online) {
            selectOnlinePage();
        } else if (viewId == R.id.pager_radio_cloud) {
            selectCloudPage();
        } else if (viewId == R.id.login_user_view) {
            openLoginInfo();
        }
    }

    /**
     * Deletion is all or nothing: if any selected label reports canDelete false, nothing is
     * deleted; after a successful batch the selection mode is left.
     */
    public void deleteSelectedLabels() {
        if (selectedLabels == null || selectedLabels.size() <= 0) {
            return;
        }
        // Selected paths are converted to LabelInfo objects in map iteration order, not in the
        // order they were picked.
        List<LabelsManager.LabelInfo> selectLabelList = getSelectedLabelInfos();
        boolean canDelete = true;
        for (LabelsManager.LabelInfo labelInfo : selectLabelList) {
            if (!labelInfo.canDelete()) {
                canDelete = false;
                break;
            }
        }
        if (!canDelete) {
            return;
        }
        LabelsManager.batchDeleteLabels(activity, selectLabelList, new LabelsManager.BatchDeleteLabelsCallback() {
            @Override
            public void onSuccess() {
                exitMultiSelect();
            }
        });
    }

    /**
     * Login types 1 and 2 first pick target units in UploadSelectUserActivity, whose result data
     * is cast to a list of unit id strings; type 3 uploads to the signed-in user's own id; any
     * other type does nothing.
     */
    public void uploadSelectedLabels() {
        if (selectedLabels == null || selectedLabels.size() <= 0) {
            return;
        }
        final List<LabelsManager.LabelInfo> selectLabelList = getSelectedLabelInfos();
        if (LoginManager.getLoginType() == 1 || LoginManager.getLoginType() == 2) {
            UploadSelectUserActivity.start(activity, new DzActivity.ResultCallback() {
                @Override
                @SuppressWarnings("unchecked")
                public void onResult(Activity resultActivity, Object data) {
                    List<String> unitIds = (List<String>) data;
                    LabelsManager.batchUploadLabels(activity, unitIds, selectLabelList, new LabelsManager.BatchUploadLabelsCallback() {
                        @Override
                        public void onSuccess() {
                            exitMultiSelect();
                        }
                    });
                }
            });
        } else if (LoginManager.getLoginType() == 3) {
            String userID = LoginManager.getLoginUserID();
            List<String> unitIds = new ArrayList<String>();
            unitIds.add(userID);
            LabelsManager.batchUploadLabels(activity, unitIds, selectLabelList, new LabelsManager.BatchUploadLabelsCallback() {
                @Override
                public void onSuccess() {
                    exitMultiSelect();
                }
            });
        }
    }

    public void openLoginInfo() {
        // Both the confirm and cancel results reload the cloud user list, since the account shown
        // may have changed in that screen.
        LoginInfoActivity.start(activity, new DzActivity.ResultCallback() {
            @Override
            public void onOk(Activity resultActivity, Object data) {
                refreshCloudUsers();
            }

            @Override
            public void onCancel(Activity resultActivity) {
                refreshCloudUsers();
            }
        });
    }

    /*
     * 触发模板页面中的3个按钮
     */
    public void selectCloudPage() {
        // Already on the cloud page means no switch and no animation.
        if (currentPageIndex != 2) {
            switchPage(2, true);
        }
    }

    public void selectLocalPage() {
        if (currentPageIndex != 0) {
            switchPage(0, true);
        }
    }

    public void selectOnlinePage() {
        if (currentPageIndex != 1) {
            switchPage(1, true);
        }
    }

    private void openScanner() {
        // Routes the scanned text to a page: cloud for login types 1 and 2, online when its radio
        // button is visible, otherwise local. performClick goes through onClick to switch the
        // page, then showLabel looks for an item whose path equals the scanned text.
        new ScanLauncher().start(activity, new ScanHelper.ScanCallback() {
            @Override
            public void onResult(ScanHelper.ScanResult result) {
                String barcode = result.text;
                if (LoginManager.getLoginType() == 1
                        || LoginManager.getLoginType() == 2) {
                    cloudRadio.performClick();

                    showLabel(cloudLabelList, barcode);
                } else if (onlineRadio.getVisibility() == View.VISIBLE) {
                    onlineRadio.performClick();
                    showLabel(onlineLabelList, barcode);
                } else {
                    localRadio.performClick();
                    showLabel(localLabelList, barcode);
                }
            }
        });
    }

    private void openSearch() {
        // A null path from the search screen is ignored; otherwise the same login types as the
        // scanner decide between the cloud page and the online page before scrolling to the label.
        SearchLabelActivity.start(activity, new SearchLabelActivity.OnSelectListener() {
            @Override
            public void onSelect(String selectPath) {
               if (selectPath != null) {
                   if (LoginManager.getLoginType() == 1
                           || LoginManager.getLoginType() == 2) {
                       switchPage(2, true);
                       showLabel(cloudLabelList, selectPath);
                   } else {
                       switchPage(1, true);
                       showLabel(onlineLabelList, selectPath);
                   }

               }
            }
        });
    }

    /**
     * The five options' positions become labelFolderId, and the visible page is rebuilt with it;
     * dismissing the sheet also leaves multi-select mode.
     */
    private void showSortMenu() {
        AlertView alertView = new AlertView(null, null,
                ResourceUtils.getString(R.string.str_cancel),
                null,
                new String[]{ResourceUtils.getString(R.string.template_sort_name_ascending),
                ResourceUtils.getString(R.string.template_sort_width_ascending),
                ResourceUtils.getString(R.string.template_sort_width_descending),
                ResourceUtils.getString(R.string.template_sort_height_ascending),
                ResourceUtils.getString(R.string.template_sort_height_descending)
                }, activity,
                AlertView.Style.ActionSheet, new OnItemClickListener(){
            @Override
            public void onItemClick(Object o, int pos){
                labelFolderId = pos;
                refreshCurrentPage();
            }
        });
        alertView.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(Object o) {
                exitMultiSelect();
            }
        });
        alertView.show();
    }

    /**
     * Swaps the function bar for the bottom action bar and redraws the page with selection check
     * boxes.
     */
    private void enterMultiSelect() {
        cancelSelectView.setVisibility(View.VISIBLE);
        bottomLayout.setVisibility(View.VISIBLE);
        functionLayout.setVisibility(View.GONE);

        multiSelectMode = true;
        refreshCurrentPage();
        // A fresh map each time, so any earlier selection is dropped on entry.
        selectedLabels = new HashMap<>();

        updateSelectionBar();
    }

    /**
     * Each view is null-checked so the call does nothing to views not yet bound by initViews; the
     * map is cleared rather than dropped.
     */
    final void exitMultiSelect() {
        if (cancelSelectView != null) {
            cancelSelectView.setVisibility(View.GONE);
        }
        if (selectedLabels != null) {
            selectedLabels.clear();
        }
        if (bottomLayout != null) {
            bottomLayout.setVisibility(View.GONE);
        }
        if (functionLayout != null) {
            functionLayout.setVisibility(View.VISIBLE);
        }
        multiSelectMode = false;
        refreshCurrentPage();
    }

    /**
     * Both actions start enabled once anything is selected and each is cleared by the first label
     * that does not allow it; the loop stops once both are cleared. Example: with three labels
     * where the second cannot be uploaded, canUpload turns false there and the loop goes on
     * checking canDelete for the third.
     */
    final void updateSelectionBar() {
        boolean canDelete = false;
        boolean canUpload = false;
        if (selectedLabels != null && selectedLabels.size() > 0) {
            selectTipView.setText(ResourceUtils.formatString(R.string.tip_template_selected, selectedLabels.size()));
            canDelete = true;
            canUpload = true;
            for (Map.Entry<String, String> entry : selectedLabels.entrySet()) {
                LabelsManager.LabelInfo labelInfo = LabelsManager.loadLabelInfo(entry.getKey());
                if (!labelInfo.canDelete()) {
                    canDelete = false;
                }
                if (!labelInfo.canUpload()) {
                    canUpload = false;
                }
                if (!canDelete && !canUpload) {

                    break;
                }
            }
        } else {
            selectTipView.setText(ResourceUtils.getString(R.string.tip_please_select_template));
        }
        // The two icons are the only enabled/disabled indication: the "2" drawable when the action
        // applies to the whole selection, the "1" drawable otherwise.
        deleteView.setBackgroundResource(canDelete ? R.drawable.label_muti_delete2 : R.drawable.label_muti_delete1 );
        uploadView.setBackgroundResource(canUpload ? R.drawable.label_muti_upload2 : R.drawable.label_muti_upload1);
    }

    /**
     * Does nothing when not signed in to the cloud; the user list container is shown once labels
     * exist for the current sort position.
     */
    protected void refreshCloudLabels() {
        if (LoginManager.isLoginCloud()) {
            if (LabelsManager.sCloudLabels.getLabels(labelFolderId) != null) {
                if (LoginManager.isLoginCloud()) {
                    cloudPanel.findViewById(R.id.cont_list_user).setVisibility(View.VISIBLE);
                }
            }

            refreshLabelList(LabelsManager.sCloudLabels, cloudMenuAdapter, cloudLabelList, cloudRadio, R.string.label_cloud_folder);
        }
    }

    /**
     * Works from displayedPageIndex, the page whose lists are on screen, not from the requested
     * currentPageIndex.
     */
    public void refreshCurrentPage() {
        if (displayedPageIndex == 0) {
            refreshLocalLabels();
        } else if (displayedPageIndex == 1) {
            refreshOnlineLabels();
        } else if (displayedPageIndex == 2) {
            refreshCloudLabels();
        }
    }

    /**
     * An empty local list is replaced by the error view carrying the "no label found" tip set in
     * initLoginTip.
     */
    protected void refreshLocalLabels() {
        List<LabelsManager.LabelInfo> list = LabelsManager.sLocalLabels.getLabels();
        if (list != null && list.size() > 0) {
            errorLayout.setVisibility(View.GONE);
            localLabelList.setVisibility(View.VISIBLE);
        } else {
            errorLayout.setVisibility(View.VISIBLE);
            localLabelList.setVisibility(View.GONE);
        }
        refreshLabelList(LabelsManager.sLocalLabels, localMenuAdapter, localLabelList, localRadio, R.string.label_local_folder);
    }

    /**
     * The user list container of the online panel is shown once labels exist for the current sort
     * position.
     */
    protected void refreshOnlineLabels() {
        if (LabelsManager.sOnlineLabels.getLabels(labelFolderId) != null) {
            onlinePanel.findViewById(R.id.cont_list_user).setVisibility(View.VISIBLE);
        }
        refreshLabelList(LabelsManager.sOnlineLabels, onlineMenuAdapter, onlineLabelList, onlineRadio, R.string.label_online_folder);
    }

    /**
     * The user list is rebuilt first, then the label list, each time the online label event fires.
     */
    void refreshOnlineUsers() {
        refreshOnlineUserList();
        refreshOnlineLabels();
    }

    /**
     * Flattens the grouped users into rows: a type-1 header per group followed by a type-2 row per
     * user. Example: groups A with users u1, u2 and B with u3 give rows [A, u1, u2, B, u3]; if u3
     * is the last user, row 4 is found and the list scrolls toward 6.
     */
    protected void refreshOnlineUserList() {
        List<User.UserInfo> userList = UserManager.getShownOnlineUsers();
        setOnlineUsers(userList);

        String userID = UserManager.getLastUserID();
        List<OnlineUserMsg> onlineUserMsgList = new ArrayList<>();

        for (int i = 0; i < onlineGroupNames.size(); ++i) {
            String groupName = onlineGroupNames.get(i);
            onlineUserMsgList.add(new OnlineUserMsg(1, groupName, null));
            if (onlineGroupUsers != null && onlineGroupUsers.size() > 0) {
                List<User.UserInfo> users = onlineGroupUsers.get(i);
                for (User.UserInfo userInfo : users) {
                    onlineUserMsgList.add(new OnlineUserMsg(2, null, userInfo));
                }
            }
        }
        // Header rows have no userInfo and are skipped; with no match the first row is used.
        int iSelect = 0;
        for (int i = 0; i < onlineUserMsgList.size(); ++i) {
            User.UserInfo userInfo = onlineUserMsgList.get(i).userInfo;
            if (userInfo != null && StringUtils.equalsNullable(userID, userInfo.userID)) {
                iSelect = i;
                break;
            }
        }
        int[] selected = new int[] {iSelect};
        onlineUserRecycler.post(new Runnable() {
            @Override
            public void run() {
                onlineUserRecycler.smoothScrollToPosition(selected[0] + 2);
            }
        });
        onlineUserAdapter.setMessages(onlineUserMsgList);
        onlineUserAdapter.notifyDataSetChanged();
        // Clearing the group lists lets the next setOnlineUsers call rebuild them, since it
        // returns early while they hold entries.
        onlineGroupNames.clear();
        onlineGroupUsers.clear();
    }

    /**
     * Binds the views and click listeners; the back icon is made visible only when the host is
     * TemplateActivity, and tapping it finishes the host.
     */
    private void initViews(View view) {
        backIcon = (ImageView) view.findViewById(R.id.title_back_icon_template);
        if (getActivity() instanceof TemplateActivity) {
            backIcon.setVisibility(View.VISIBLE);
        }
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        searchLayout = (LinearLayout) view.findViewById(R.id.rl_search);
        searchLayout.setOnClickListener(this);

        cancelSelectView = (TextView) view.findViewById(R.id.multiple_select_cancel);
        cancelSelectView.setVisibility(View.GONE);
        cancelSelectView.setOnClickListener(this);

        functionLayout = (LinearLayout) view.findViewById(R.id.layout_function_template);

        scanView = (IOSImageView) view.findViewById(R.id.template_scan_view);
        scanView.setOnClickListener(this);
        sortView = (IOSImageView) view.findViewById(R.id.template_sort_view);
        sortView.setOnClickListener(this);
        multiSelectView = (IOSImageView) view.findViewById(R.id.template_mutiple_select_view);
        multiSelectView.setOnClickListener(this);

        errorLayout = (LinearLayout) view.findViewById(R.id.error_view);
        tipContentView = (TextView) view.findViewById(R.id.tip_content);
        localLabelList = (DzListView) view.findViewById(R.id.template_local_list);

        localRadio = (RadioButton) view.findViewById(R.id.pager_radio_local);
        localRadio.setOnClickListener(this);
        onlineRadio = (RadioButton) view.findViewById(R.id.pager_radio_online);
        onlineRadio.setOnClickListener(this);
        cloudRadio = (RadioButton) view.findViewById(R.id.pager_radio_cloud);
        cloudRadio.setOnClickListener(this);
        pagerBar = view.findViewById(R.id.pager_bar);
        templatePager = (ViewPager) view.findViewById(R.id.temp_pager);

        bottomLayout = (LinearLayout) view.findViewById(R.id.bottom_view);
        loginButton = (IOSTextView) view.findViewById(R.id.login_login);
        loginButton.setOnClickListener(this);

        uploadView = (IOSImageView) view.findViewById(R.id.img_upload);
        uploadView.setOnClickListener(this);
        deleteView = (IOSImageView) view.findViewById(R.id.img_delete);
        deleteView.setOnClickListener(this);
        selectTipView = (IOSTextView) view.findViewById(R.id.text_tip);

        loginUserView = (LinearLayout) view.findViewById(R.id.login_user_view);
        loginUserView.setOnClickListener(this);

        onlineRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refreshLayout_online);
        onlineRefreshLayout.setColorSchemeColors(ResourceUtils.getColor(R.color.MY_GRAY_COLOR));
        // A pull on the online list forces a reload; the spinner is stopped by the online label
        // handler when the change event arrives.
        onlineRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                LabelsManager.sOnlineLabels.refreshOnlineLabelsList(true);
            }
        });

        cloudRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refreshLayout_cloud);
        cloudRefreshLayout.setColorSchemeColors(ResourceUtils.getColor(R.color.MY_GRAY_COLOR));
        cloudRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                LabelsManager.sCloudLabels.refreshCloudLabelsList(true);
            }
        });
    }

    /**
     * The three tip strings are joined with line breaks into the text shown on the login prompt
     * panel.
     */
    private void initLoginTip(View view) {
        cancelSelectView.setText(R.string.str_cancel);
        loginButton.setText(R.string.str_login);
        tipContentView.setText(R.string.message_no_label_was_found);
        String explain = ResourceUtils.getString(R.string.tip_we_provide_function_sharing_label)
                + "\n"
                + ResourceUtils.getString(R.string.tip_online_sharing_function)
                + "\n"
                + ResourceUtils.getString(R.string.tip_use_need_login);
        IOSTextView loginTipView =  (IOSTextView) view.findViewById(R.id.template_login_tip);
        loginTipView.setText(explain);
    }

    /**
     * Handles only code 11. When signed in to the cloud, the cloud panel replaces the login panel,
     * the account line shows factory name (types 1 and 2), user name (types 3 and 4), the
     * public-access text (type 6) or an empty text, and cloud users are reloaded. When not signed
     * in and the type is not 90, the login panel comes back.
     */
    protected void updateLoginState(int msg) {
        if (msg == 11) {
            if (LoginManager.isLoginCloud()) {
                // The cloud panel is appended before the login panel is removed, so it ends up at
                // pager index 2 where the login panel was.
                if (!pagerAdapter.views.contains(cloudPanel)) {
                    pagerAdapter.addView(cloudPanel);
                    pagerAdapter.views.remove(loginPanel);
                    pagerAdapter.notifyDataSetChanged();
                }

                Login.LoginResult result = LoginManager.getLoginResult();
                String loginTip = "";

                int loginType = LoginManager.getLoginType();
                if (loginType == 1 || loginType == 2) {
                    loginTip = result.factoryName;
                    cloudPanel.findViewById(R.id.cont_user_info).setVisibility(View.VISIBLE);
                } else if (loginType == 3 || loginType == 4) {
                    loginTip = result.username;
                    cloudPanel.findViewById(R.id.cont_user_info).setVisibility(View.GONE);
                } else {
                    if (loginType == 6) {
                        loginTip = ResourceUtils.getString(R.string.str_public_access);
                        cloudPanel.findViewById(R.id.cont_user_info).setVisibility(View.VISIBLE);
                    }
                    cloudPanel.findViewById(R.id.cont_user_info).setVisibility(View.VISIBLE);
                    cloudUserAdapter.notifyDataSetChanged();
                }
                // Only login type 1 gets the selected background on the account line.
                if (LoginManager.getLoginType() == 1) {
                    loginUserView.setBackgroundDrawable(ResourceUtils.getDrawable(
                            R.drawable.shape_round_rectangle_login_user_selected));
                } else {
                    loginUserView.setBackgroundDrawable(ResourceUtils.getDrawable(
                            R.drawable.shape_round_rectangle_login_user_unselected));
                }
                ((TextView) loginUserView.findViewById(R.id.login_user_text_view)).setText(loginTip);

                refreshCloudUsers();

                // With the cloud page on screen, switchPage is rerun for the same page, which
                // changes nothing when currentPageIndex already equals 2.
                if (displayedPageIndex == 2) {
                    switchPage(2, false);
                }

                // Labels are reloaded only when the signed-in user id differs from the last one
                // seen, so repeated login events for one account do not rebuild the list.
                if (!StringUtils.equalsNullable(lastCloudUserId, LoginManager.getLoginUserID())) {
                    lastCloudUserId = LoginManager.getLoginUserID();
                    refreshCloudLabels();
                }
            } else if (LoginManager.getLoginType() != 90) {
                if (!pagerAdapter.views.contains(loginPanel)) {
                    pagerAdapter.addView(loginPanel);
                    pagerAdapter.views.remove(cloudPanel);
                    pagerAdapter.notifyDataSetChanged();

                    // Forgetting the last user id makes the next sign-in always reload the cloud
                    // labels; the radio text loses its label count.
                    lastCloudUserId = null;
                    refreshCloudLabels();

                    ViewUtils.setText(cloudRadio, ResourceUtils.getString(R.string.label_cloud_folder));
                }
            }
        }
    }

    /**
     * groupNameF holds entries separated by the literal "|=|"; the last entry containing the
     * current language code is returned, otherwise groupName. Example: "p1|=|p2" where only p2
     * contains the code returns "p2".
     */
    private String getGroupName(User.UserInfo user) {
        if (user == null) {
            return null;
        }
        String gn = user.groupName;
        String gnf = user.groupNameF;
        String appPath = DzApplication.getLanguage().code;
        if (StringUtils.contains(gnf, appPath)) {
            String[] paths = gnf.split("[|]=[|]");
            if (paths != null && paths.length > 0) {
                for (String p : paths) {
                    if (StringUtils.contains(p, appPath)) {
                        gn = p;
                    }
                }
            }
        }
        return gn;
    }

    /**
     * Nothing is shown while the activity is finishing; each call replaces the stored dialog
     * reference.
     */
    public void showProgressDialog(int messageId) {
        if (!activity.isFinishing()) {
            progressDialog = DialogHelper.createLoadingDialog(activity, messageId);
            progressDialog.show();
        }
    }

    protected List<LabelsManager.LabelInfo> getSelectedLabelInfos() {
        List<LabelsManager.LabelInfo> infos = new ArrayList<>();
        if (selectedLabels != null) {
            for (Map.Entry<String, String> entry : selectedLabels.entrySet()){
                LabelsManager.LabelInfo labelInfo = LabelsManager.loadLabelInfo(entry.getKey());
                infos.add(labelInfo);
            }
        }
        return infos;
    }

    /**
     * A change of page leaves multi-select mode; calling with the current page forces animate off.
     * Lists and the bar move only when the page on screen differs and pageReady is set. The radio
     * button and pager item are always synced.
     */
    protected void switchPage(int pageIndex, boolean animate) {
        if (currentPageIndex != pageIndex) {
            currentPageIndex = pageIndex;
            if (multiSelectMode) {
                exitMultiSelect();
            }
        } else {
            animate = false;
        }
        if (displayedPageIndex != currentPageIndex
                && pageReady > 0) {
            if (currentPageIndex == 0) {
                refreshLocalLabels();
            } else if (currentPageIndex == 1) {
                refreshOnlineLabels();
            } else if (currentPageIndex == 2) {
                refreshCloudLabels();
            }
            // Bar animation runs from the left edge of the previous page's radio to the new one's.
            // Example: local to cloud with animate slides from localRadio.getLeft() to
            // cloudRadio.getLeft() in 200 ms; without animate it starts at the target with
            // duration 0, a jump.
            int x0 = 0;
            if (displayedPageIndex == 2) {
                x0 = cloudRadio.getLeft();
            } else if (displayedPageIndex == 1) {
                x0 = onlineRadio.getLeft();
            } else if (displayedPageIndex == 0) {
                x0 = localRadio.getLeft();
            }
            int x1 = 0;
            if (currentPageIndex == 2) {
                x1 = cloudRadio.getLeft();
            } else if (currentPageIndex == 1) {
                x1 = onlineRadio.getLeft();
            } else if (currentPageIndex == 0) {
                x1 = localRadio.getLeft();
            }
            TranslateAnimation anim = new TranslateAnimation(animate ? x0 : x1, x1, 0, 0);
            // Fill-after keeps the bar at the end position, as the animation itself does not move
            // the view.
            anim.setFillAfter(true);
            anim.setDuration(animate ? 200 : 0);
            pagerBar.startAnimation(anim);

            displayedPageIndex = currentPageIndex;
            // Showing the cloud or online page also starts a non-forced reload of its label list,
            // whose result arrives through the change handlers.
            if (displayedPageIndex == 2) {
                LabelsManager.sCloudLabels.refreshCloudLabelsList(false);
            }
            if (displayedPageIndex == 1) {
                LabelsManager.sOnlineLabels.refreshOnlineLabelsList(false);
            }
        }
        RadioButton button = pageIndex == 2 ? cloudRadio : pageIndex == 1 ? onlineRadio : localRadio;
        button.setChecked(true);

        // Setting the pager item fires onPageSelected, which calls back into switchPage with the
        // same index and so only rechecks the radio button.
        if (templatePager.getCurrentItem() != pageIndex) {
            templatePager.setCurrentItem(pageIndex, animate);
        }
    }

    /**
     * Drops selected paths whose files no longer exist, builds one LabelItem per existing file for
     * the current sort position and shows the item count on the radio button. Example: three files
     * give a text like "name (3)", none gives just the name.
     */
    protected void refreshLabelList(LabelsManager labels, ItemsAdapter adapter, DzListView listView, RadioButton radioButton, int labelName) {
        List<String> pathList = labels.getLabelPaths(labelFolderId);
        if (selectedLabels != null) {
            // Iterates over a copy because entries are removed from selectedLabels during the
            // loop.
            Map<String, String> tmpMap = new HashMap<>(selectedLabels);
            for (Iterator<Map.Entry<String, String>> iterator = tmpMap.entrySet().iterator(); iterator.hasNext(); ) {
                Map.Entry<String, String> entry = iterator.next();
                String path = entry.getKey();
                if (!FileUtils.isExistingFile(path)) {
                    selectedLabels.remove(path);
                }
            }
        }

        List<LabelItem> labelItemList = new ArrayList<>();
        if (pathList != null) {
            List<String> paths = new ArrayList<>();
            // addAll returns false for an empty path list, so that case yields no items.
            if (paths.addAll(pathList)) {
                for (String path : paths) {
                    if (FileUtils.isExistingFile(path)) {
                        LabelItem item = new LabelItem(activity, path, multiSelectMode, selectedLabels != null && selectedLabels.containsKey(path));
                        labelItemList.add(item);
                    }
                }
            }
        }
        adapter.setItems(labelItemList);
        listView.refresh();
        if (labelItemList.size() <= 0) {
            ViewUtils.setText(radioButton, ResourceUtils.getString(labelName));
        } else {
            ViewUtils.setText(radioButton, ResourceUtils.getString(labelName) + " (" + labelItemList.size() + ")");
        }
    }

    public interface GroupSelectListener {
        void onGroupSelected(String groupName);
    }

    /**
     * Returns at once while group lists are still filled from a previous call. Users are grouped
     * by the third "/" segment of their group name and indexed by the fourth. Example:
     * "x/y/Shop/Alice" puts the user under "Shop" and stores it as "Alice".
     */
    public void setOnlineUsers(List<User.UserInfo> userInfos) {
        if (userInfos == null ) return;
        if (onlineGroupNames != null && onlineGroupNames.size() > 0 ) {
            return;
        }
        if (onlineGroupUsers != null && onlineGroupUsers.size() > 0) {
            return;
        }

        Map<String,List<User.UserInfo>> usersMap = new HashMap<>();
        userInfoByName = new HashMap<>();

        onlineGroupNames = new ArrayList<>();
        onlineGroupUsers = new ArrayList<>();

        if (userInfos.size() > 0) {
            for (int i = 0; i < userInfos.size(); i++) {
                User.UserInfo userInfo = userInfos.get(i);
                String groupName = getGroupName(userInfo);
                if (StringUtils.isEmpty(groupName)) {
                    continue;
                }
                String[] arr = groupName.split("/");
                if (arr.length <= 0) {
                    continue;
                }
                // A path with fewer than three segments places the user in a group named with the
                // empty string.
                String groupFirstName = arr.length > 2 ? StringUtils.trimToEmpty(arr[2]) : "";
                String userName = arr.length > 3 ? StringUtils.trimToEmpty(arr[3]) : "";

                if (!usersMap.containsKey(groupFirstName)) {
                    List<User.UserInfo> userList = new ArrayList<>();
                    userList.add(userInfo);
                    usersMap.put(groupFirstName,userList);
                    // Group names keep the order in which each group first appears in the user
                    // list.
                    onlineGroupNames.add(groupFirstName);
                } else {
                    usersMap.get(groupFirstName).add(userInfo);
                }
                userInfoByName.put(userName, userInfo);
            }
            for (String groupName : onlineGroupNames) {
                List<User.UserInfo> users = usersMap.get(groupName);
                onlineGroupUsers.add(users);
            }
        }
    }

    public void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Returns the fourth "/" segment of the first "|=|" entry, or of the first entry containing
     * the current language code when there are several entries; null when groupNameF is empty or
     * no entry has four segments.
     */
    public String getUserGroupName(User.UserInfo userInfo) {
        if (userInfo == null) {
            return null;
        }
        String groupName = userInfo.groupNameF;
        if (StringUtils.isEmpty(groupName)) {
            return null;
        }

        String retGroupName = null;
        String[] arr = groupName.split("[|]=[|]");
        if (arr.length > 0 && !StringUtils.isEmpty(arr[0])) {
            String[] component = arr[0].split("/");
            if (component.length > 3) {
                retGroupName = component[3];
            }
        }

        if (arr.length <= 1) {
            return retGroupName;
        }
        String appGroupName = DzApplication.getLanguage().code;
        for (String arrItem : arr) {
            if (StringUtils.isEmpty(arrItem)) {
                continue;
            }
            String item = arrItem.trim();
            // The trimmed entry is tested for the code, but the untrimmed entry is split, so
            // surrounding spaces stay in the returned segment.
            boolean equal = StringUtils.contains(item, appGroupName);
            if (equal) {
                String[] component = arrItem.split("/");
                if (component.length > 3) {
                    retGroupName = component[3];
                    break;
                }
            }
        }
        return retGroupName;
    }

    public void setGroupSelectListener(GroupSelectListener listener) {
        this.groupSelectListener = listener;
    }

    /**
     * Only stores the static index; it takes effect at the next onCreateView or switchPage
     * comparison.
     */
    public void setCurrentPageIndex(int pageIndex) {
        currentPageIndex = pageIndex;
    }

    /**
     * Scrolls the list to the item of the given label file, if the list holds it.
     */
    private void showLabel(DzListView list, String labelFile) {
        if (list.getAdapter() == null || labelFile == null) {
            return;
        }
        // Only LabelItem entries are compared; the first whose path equals labelFile is selected,
        // and no match leaves the list position unchanged.
        for (int i = 0; i < list.getAdapter().getCount(); ++i) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof LabelItem && StringUtils.equalsNullable(((LabelItem) item).labelFile, labelFile)) {
                list.setSelection(i);
                return;
            }
        }
    }
}
