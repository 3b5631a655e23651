/*
 * Shows label templates in three swipeable tabs (local, online and cloud) and hands the path of
 * the label the user picks to an OnSelectListener. A multi-select mode adds batch upload and
 * delete. onCreateView builds the pager and lists and registers main-thread handlers on the label
 * and login change notifiers; each notification re-runs the matching refresh method, which
 * rebuilds the rows through refreshLabelList. switchTab keeps the radio buttons, the sliding tab
 * bar and the pager in step, and it is driven by radio clicks, page swipes and layout changes. The
 * selection map, sort index and shown page are fields shared by the list, bottom-bar and batch
 * methods, while the static selected tab outlives the fragment.
 */
package com.syrovia.weida.main;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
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
import com.syrovia.cloud.label.LabelsManager.LabelInfo;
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
import com.syrovia.view.alertView.view.AlertView;
import com.syrovia.view.ios.IOSImageView;
import com.syrovia.view.ios.IOSTextView;
import com.syrovia.view.menu.ItemBase;
import com.syrovia.weida.adapter.CloudUserAdapter;
import com.syrovia.weida.adapter.OnlineUserAdapter;
import com.syrovia.weida.base.BaseFragment;
import com.syrovia.weida.view.LocalLabelItem;
import com.syrovia.weida.view.TemplateItemView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.syrovia.weida_label.data.OnlineUserMsg;
import app.res3.ScanHelper;
import app.res3.ScanLauncher;

/**
 * 标签编辑页面的Fragment
 *
 */
public class TemplateFragment extends BaseFragment implements View.OnClickListener {
	/**
	 * Index of the wanted tab, as mapped in switchTab: 0 local, 1 online, 2 cloud. Because it is
	 * static, every instance shares it and it survives the fragment, so a new fragment opens on
	 * the tab chosen last; it starts at 1.
	 */
	public static int selectedTab = 1;

	private ImageView backIcon;
	private LinearLayout searchLayout;
	private IOSTextView searchButton;
	private TextView multiSelectCancel;
	private LinearLayout functionLayout;
	private IOSImageView scanView;
	private IOSImageView sortView;
	private IOSImageView multiSelectView;
	
	private TextView tipText;
	private LinearLayout emptyLayout;
	private DzListView localList;
	RadioButton localRadio;
	private RadioButton onlineRadio;
	RecyclerView onlineUserList;
	private DzListView onlineList;
	SwipeRefreshLayout onlineRefresh;
	private RadioButton cloudRadio;
	RecyclerView cloudUserList;
	private DzListView cloudList;
	SwipeRefreshLayout cloudRefresh;

	View pagerBar;
	private ViewPager pager;

	private DzPagerAdapter pagerAdapter;
    private View localPanel, onlinePanel, cloudPanel, loginPanel;

	private com.syrovia.view.menu.ItemsAdapter localMenuAdapter;
	private com.syrovia.view.menu.ItemsAdapter onlineMenuAdapter;
	private com.syrovia.view.menu.ItemsAdapter cloudMenuAdapter;

	private OnlineUserAdapter onlineUserAdapter;
	private CloudUserAdapter cloudUserAdapter;

	private IOSTextView loginButton;
	
	private LinearLayout bottomView;
	private LinearLayout selectAllButton;
	private IOSImageView uploadView;
	private IOSImageView deleteView;
	private IOSTextView selectAllText;
	private IOSTextView selectTipText;

	private LinearLayout loginUserView;
	private IOSTextView loginTip;
	DzActivity activity;

	Map<String, User.UserInfo> userInfoByName;
	Dialog loadingDialog;

	OnSelectListener listener;
	/**
	 * Null until multi-select is first entered; exitMultiSelect empties the map but keeps it.
	 */
	Map<String, String> selectedPaths; // 键和值均为选中标签的文件路径
	/**
	 * Width of the tab-bar container, set by its size listener. switchTab skips the page refresh
	 * and bar animation while this is not positive, because the radio positions are not laid out
	 * yet.
	 */
	int readyTab = -1;
	/**
	 * Page actually shown and refreshed, -1 until switchTab first completes a switch; it lags
	 * behind selectedTab until layout is ready.
	 */
	private int currentPage = -1;
	/**
	 * Position of the chosen sort-menu entry, passed to getLabels and getLabelPaths; 0 is the
	 * first listed option.
	 */
	int sortType = 0;
	boolean isMultiSelect = false;

	private Handler localLabelsHandler;
	private Handler onlineLabelsHandler;
	private Handler cloudLabelsHandler;
	private Handler loginHandler;

	/**
	 * Receives the file path of the chosen label, whether it came from a list tap, a search or a
	 * scan-driven search.
	 */
	public interface OnSelectListener {
		void onSelect(String path);
	}

	@Override
	public void onClick(View v) {
		// Dispatches, by view id, every click that initViews routed to this fragment; ids not
		// listed are ignored.
		int viewId = v.getId();
		if (viewId == R.id.rl_search) {
		    openSearch();
		} else if (viewId == R.id.template_scan_view) {// 扫描
		    startScan();
		} else if (viewId == R.id.template_mutiple_select_view) {// 多选
		    enterMultiSelect();
		} else if (viewId == R.id.select_all_template_button) {// 全选
		    selectAllTemplates();
		} else if (viewId == R.id.img_upload) {// 上传选中
		    uploadSelected();
		} else if (viewId == R.id.img_delete) {// 删除选中
		    deleteSelected();
		} else if (viewId == R.id.multiple_select_cancel) {// 取消
		    exitMultiSelect();
		} else if (viewId == R.id.pager_radio_local) {// 本地
		    selectLocalTab();
		} else if (viewId == R.id.pager_radio_online) {// 线上
		    selectOnlineTab();
		} else if (viewId == R.id.pager_radio_cloud) {// 云端
		    selectCloudTab();
		} else if (viewId == R.id.login_login) {// 去登录
		    LoginActivity.start(activity, null);
		} else if (viewId == R.id.login_user_view) {// 登录信息
		    openLoginInfo();
		} else if (viewId == R.id.template_sort_view) {// 排序
		    showSortMenu();
		}
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The cast requires the host to be a DzActivity; the field is used for dialogs, launches
		// and the finishing check in showLoading.
		activity = (DzActivity) getActivity();
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_layout_template, container, false);
		// Captured before setup so that both later switchTab calls in this method aim at the tab
		// wanted on entry.
		final int currentTab = selectedTab;
		initViews(view);

		applyTexts();

		pagerAdapter = new DzPagerAdapter();
		// Pages are added as local, online, login, cloud, and then one of login or cloud is
		// dropped. So the third page is the cloud panel when logged into cloud and the login panel
		// otherwise, and pager position 2 matches tab 2 either way.
		pagerAdapter.addView(localPanel = view.findViewById(R.id.temp_panel_local));
        pagerAdapter.addView(onlinePanel = view.findViewById(R.id.temp_panel_online));
		pagerAdapter.addView(loginPanel = view.findViewById(R.id.temp_panel_login));
        pagerAdapter.addView(cloudPanel = view.findViewById(R.id.temp_panel_cloud));
        pagerAdapter.removeView(LoginManager.isLoginCloud() ? loginPanel : cloudPanel);

        // The cloud panel is part of the inflated layout, so its inner lists can be looked up even
        // while the panel is out of the adapter.
        cloudUserList = cloudPanel.findViewById(R.id.temp_list_user);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this.getActivity(), LinearLayoutManager.VERTICAL, false);
        cloudUserList.setLayoutManager(mLayoutManager);
		cloudList = cloudPanel.findViewById(R.id.temp_list_cloud);

        onlineUserList = onlinePanel.findViewById(R.id.temp_list_user_online);
        LinearLayoutManager onlineLayoutManager = new LinearLayoutManager(this.getActivity(), LinearLayoutManager.VERTICAL, false);
        onlineUserList.setLayoutManager(onlineLayoutManager);
        onlineList = onlinePanel.findViewById(R.id.temp_list_online);

		// Takes a name from the login status, read under the application lock, and falls back to
		// the factory record of the connected printer.
		String factoryName;
		synchronized (DzApplication.lock) {
			factoryName = LoginManager.getLoginStatus().inputUserName;
		}
		if (TextUtils.isEmpty(factoryName)) {
			DzPrinterInfo pi = DzPrinterManager.getCurrPrinter();
			if ((pi != null) && pi.isConnected()) {
				User.FactoryUserInfo fi = LoginManager.getPrinterFactoryID(pi.mDeviceName);
				if (fi != null) {
					factoryName = fi.factoryName;
				}
			}
		}
		if (TextUtils.isEmpty(factoryName)) {
			DzConfig.getString(R.string.factory_name);
		}

		// This first switchTab runs before layout, while readyTab is still -1, so it only checks
		// the radio and moves the pager; the size listener below completes the switch.
		pager.setAdapter(pagerAdapter);
		TemplateFragment.this.switchTab(currentTab, true);
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageSelected(int position) {

				// A swipe selects the tab with the same index, keeping the radios and the bar in
				// step with the pager.
				TemplateFragment.this.switchTab(position, true);
			}

		});

		// init local list
		localList.setAdapter(localMenuAdapter = new com.syrovia.view.menu.ItemsAdapter());
		// Each handler is bound to the main looper so its refresh touches views on the UI thread,
		// and it is kept in a field so onDestroyView can unregister it.
		LabelsManager.sLocalLabels.piLabelChanged.addHandler(localLabelsHandler = new Handler((Looper.getMainLooper())) {

			@Override
			public void handleMessage(Message message) {
				TemplateFragment.this.refreshLocalList();
			}
		});
		refreshLocalList();
		localList.setOnItemClickListener(itemClickListener);

		// init cloud list
        cloudUserList.setAdapter(cloudUserAdapter = new CloudUserAdapter(this.getActivity(), new ArrayList<User.UserInfo>()));
        View headerView = getLayoutInflater().inflate(R.layout.layout_empty_header, null);
        cloudUserAdapter.setHeaderView(headerView);
        View footerView = getLayoutInflater().inflate(R.layout.layout_empty_footer, null);
        cloudUserAdapter.setFooterView(footerView);

        cloudList.setAdapter(cloudMenuAdapter = new com.syrovia.view.menu.ItemsAdapter());
		LabelsManager.sCloudLabels.piLabelChanged.addHandler(cloudLabelsHandler = new Handler((Looper.getMainLooper())) {

			@Override
			public void handleMessage(Message message) {
				TemplateFragment.this.refreshCloudList();
			}
		});
		refreshCloudList();
		cloudList.setOnItemClickListener(itemClickListener);

		// init login view
		LoginManager.piLoginChanged.addHandler(loginHandler = new Handler((Looper.getMainLooper())) {

			@Override
			public void handleMessage(Message message) {
				// updateLoginView acts only when message.what is 11; any other code is ignored.
				TemplateFragment.this.updateLoginView(message.what, true);
			}
		});
		// Passes 11 to run the login-dependent setup once now, without waiting for a notification.
		updateLoginView(11, true);

		// init online list
        onlineUserList.setAdapter(onlineUserAdapter = new OnlineUserAdapter(this.getActivity(), new ArrayList<OnlineUserMsg>()));
		onlineList.setAdapter(onlineMenuAdapter = new com.syrovia.view.menu.ItemsAdapter());
		LabelsManager.sOnlineLabels.piLabelChanged.addHandler(onlineLabelsHandler = new Handler() {

			@Override
			public void handleMessage(Message message) {
				TemplateFragment.this.refreshOnlineList();
			}
		});
		// Builds the grouped online users, scrolls to the last used user and fills the online
		// label list.
		refreshOnline(true);
		onlineList.setOnItemClickListener(itemClickListener);

		DzFrameLayout pbarContainer = (DzFrameLayout) view.findViewById(R.id.pbar_container);
		// Every size change stores the new width in readyTab and re-runs switchTab without
		// animation. For example, going from width 0 to 1080 on first layout places the bar under
		// the selected radio once real positions exist.
		pbarContainer.setOnSizeChangedListener(new DzFrameLayout.OnSizeChangedListener() {
			@Override
			public void onSizeChanged2(android.widget.FrameLayout view, int w, int h, int oldw, int oldh) {
				readyTab = w;
				TemplateFragment.this.switchTab(selectedTab, false);
			}
		});

		// Repeats the non-animated switch now that all lists and handlers are set up.
		TemplateFragment.this.switchTab(currentTab, false);

		LoginManager.version();

		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The handlers registered in onCreateView end with the view they update.
		LabelsManager.sLocalLabels.piLabelChanged.removeHandler(localLabelsHandler);
		LabelsManager.sCloudLabels.piLabelChanged.removeHandler(cloudLabelsHandler);
		LoginManager.piLoginChanged.removeHandler(loginHandler);
		LabelsManager.sOnlineLabels.piLabelChanged.removeHandler(onlineLabelsHandler);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// When the fragment becomes visible again, only the shown page is refreshed. Page 1
		// rebuilds the online users and labels without scrolling; page 2 re-runs the login update
		// without scrolling the cloud users.
		if (!hidden) {
			if (currentPage == 1) {
				refreshOnline(false);
			} else if (currentPage == 2) {
				updateLoginView(11, false);
			}
		}
	}

	/**
	 * 获取当前用户可以看到的所有用户
	 */
	private List<User.UserInfo> getVisibleUsers() {
		List<User.UserInfo> userInfos = new ArrayList<User.UserInfo>();
		List<User.UserInfo> allUserInfos;
		boolean isMyUser;
		// The list reference and the login type are read under the shared lock. A null list means
		// user data is not loaded, and the null return makes refreshCloudUsers leave its adapter
		// unchanged.
		synchronized (DzApplication.lock) {

			allUserInfos = UserManager.sUserManager.getUserInfos().items;
			if (allUserInfos == null) {
				return null;
			}
			int loginType = LoginManager.getLoginType();
			isMyUser = loginType == 1 || loginType == 2;
		}

		// Login types 1 and 2 see every user; any other type keeps only users with public visit.
		for (int i = 0; i < allUserInfos.size(); i++) {
			User.UserInfo user = allUserInfos.get(i);
			if (isMyUser || user.hasPublicVisit()) {
				userInfos.add(user);
			}
		}
		return userInfos;
	}

	/**
	 * The null checks let this run before the views exist. The selection is emptied rather than
	 * dropped, and the current page is rebuilt without selection state.
	 */
	final void exitMultiSelect() {
		if (multiSelectCancel != null) {
			multiSelectCancel.setVisibility(View.GONE);
		}
		if (selectedPaths != null) {
			selectedPaths.clear();
		}
		if (bottomView != null) {
			bottomView.setVisibility(View.GONE);
		}
		if (functionLayout != null) {
			functionLayout.setVisibility(View.VISIBLE);
		}
		isMultiSelect = false;
		refreshCurrentList();
	}

	/**
	 * Shows the cancel button and the batch bar, hides the scan, sort and multi-select icons, and
	 * rebuilds the page in selection mode. It then starts an empty selection, so the bar shows the
	 * select prompt and both batch buttons appear disabled.
	 */
	private void enterMultiSelect() {
		multiSelectCancel.setVisibility(View.VISIBLE);
		bottomView.setVisibility(View.VISIBLE);
		functionLayout.setVisibility(View.GONE);
		isMultiSelect = true;
		refreshCurrentList();
		selectedPaths = new HashMap<String, String>();
		updateBottomBar();
	}

	private void startScan() {
		ScanLauncher sl = new ScanLauncher();
		sl.start(activity, new ScanHelper.ScanCallback() {
			@Override
			public void onResult(ScanHelper.ScanResult scanResult) {
				// A null result, an empty text or a detached fragment ends here without effect;
				// any other text opens label search with it.
				String result = scanResult == null ? null : scanResult.text;
				if (result == null || getActivity() == null) {
					return;
				}

				// 用扫描结果搜索标签
				if (result.length() > 0) {
					SearchLabelActivity.start(activity, result, new SearchLabelActivity.OnSelectListener() {
						@Override
						public void onSelect(String path) {
							if (listener != null) {
								listener.onSelect(path);
							}
							if (getActivity() != null) {
								getActivity().finish();
							}
						}
					});
				}
			}
		});
	}

	private void openSearch() {
		// A label picked in search goes to the listener and closes the host activity, the same as
		// a direct list tap.
		SearchLabelActivity.start(activity, new SearchLabelActivity.OnSelectListener() {

			@Override
			public void onSelect(String path) {
				if (listener != null) {
					listener.onSelect(path);
				}
				if (getActivity() != null) {
					getActivity().finish();
				}
			}
		});
	}

	/**
	 * Flips every row on the current page, so with 2 of 5 selected, one press leaves the other 3
	 * selected. Tabs other than local also need upload permission. It relies on selectedPaths
	 * existing, which enterMultiSelect ensures.
	 */
	private void selectAllTemplates() {
		if (selectedTab != 0 && !LoginManager.canUploadTemplate()) {
			return;
		}
		List<ItemBase> items = null;
		if (currentPage == 0) {
			items = localMenuAdapter.getItemList();
		} else if (currentPage == 1) {
			items = onlineMenuAdapter.getItemList();
		} else if (currentPage == 2) {
			items = cloudMenuAdapter.getItemList();
		} else
			return;

		if (items != null && items.size() > 0) {
			for (int i = 0; i < items.size(); i++) {
				// Rows are cast to TemplateItemView; refreshLabelList fills these adapters with
				// LocalLabelItem rows.
				TemplateItemView item = (TemplateItemView) items.get(i);
				if (item != null) {
					View view = item.getView();
					item.toggleSelected(view);
					// The label file name is the key, matching the lookup in refreshLabelList, so
					// the rebuilt rows show the flipped state.
					String path = item.getLabelInfo().getFileName();
					if (selectedPaths.containsKey(path)) {
						selectedPaths.remove(path);
					} else {
						selectedPaths.put(path, path);
					}
				}
			}

			if (currentPage == 0) {
				refreshLocalList();
			} else if (currentPage == 1) {
				refreshOnlineList();
			} else if (currentPage == 2) {
				refreshCloudList();
			}

			updateBottomBar();
		}
	}

	private void showSortMenu() {
		// Offers five sort orders in an action sheet. The tapped position becomes sortType and the
		// current page is re-read in that order; cancel leaves sortType unchanged.
		AlertView alertView = new AlertView(null, null, ResourceUtils.getString(R.string.str_cancel), null,
				new String[] { ResourceUtils.getString(R.string.template_sort_name_ascending),
						ResourceUtils.getString(R.string.template_sort_width_ascending), ResourceUtils.getString(R.string.template_sort_width_descending),
						ResourceUtils.getString(R.string.template_sort_height_ascending), ResourceUtils.getString(R.string.template_sort_height_descending) },
				activity, AlertView.Style.ActionSheet, new com.syrovia.view.alertView.listener.OnItemClickListener() {

					@Override
					public void onItemClick(Object object, int position) {
						sortType = position;
						if (currentPage == 0) {
							refreshLocalList();
						} else if (currentPage == 1) {
							refreshOnlineList();
						} else if (currentPage == 2) {
							refreshCloudList();
						}
					}
				});

		alertView.setAdapterListener(new AlertView.AdapterListener() {

			@Override
			public void onBindTitle(TextView text) {

			}

			@Override
			public void onBindMessage(TextView text) {

			}

			@Override
			public void onBindCancel(TextView text) {

			}

		});
		alertView.show();
	}

	/**
	 * 刷新批量操作按钮
	 */
	final void updateBottomBar() {
		boolean canUpload = false;
		boolean canDelete = false;

		if (selectedPaths != null && selectedPaths.size() > 0) {
			canDelete = true;
			canUpload = true;

			// The count is the map size, since each key is a distinct label path.
			selectTipText.setText(ResourceUtils.formatString(R.string.tip_template_selected, new Object[] { selectedPaths.size() }));

			for (Map.Entry<String, String> item : selectedPaths.entrySet()) {
				LabelsManager.LabelInfo labelInfo = LabelsManager.loadLabelInfo(item.getKey());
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
			selectTipText.setText(ResourceUtils.getString(R.string.tip_please_select_template));
		}

		// 设置删除按钮背景
		deleteView.setBackgroundResource(canDelete ? R.drawable.label_muti_delete2 : R.drawable.label_muti_delete1);
		// 设置上传按钮背景
		uploadView.setBackgroundResource(canUpload ? R.drawable.label_muti_upload2 : R.drawable.label_muti_upload1);
	}

	/**
	 * 刷新当前标签列表
	 */
	public void refreshCurrentList() {
		if (currentPage == 0) {
			refreshLocalList();
		} else if (currentPage == 1) {
			refreshOnlineList();
		} else if (currentPage == 2) {
			refreshCloudList();
		}
	}

	/**
	 * 刷新线上列表
	 */
	protected void refreshOnlineList() {
		// Stops the pull-to-refresh spinner first. When there are online labels, the list is shown
		// and its rows are rebuilt; when there are none, the empty view is shown and the old rows
		// and tab count stay as they were.
		onlineRefresh.setRefreshing(false);
		View progress = onlinePanel.findViewById(R.id.empty_view);
		TextView tip = (TextView) progress.findViewById(R.id.tip_content);
		List<LabelsManager.LabelInfo> list = LabelsManager.sOnlineLabels.getLabels(sortType);
		if (list != null && list.size() > 0) {
            onlinePanel.findViewById(R.id.cont_list_user).setVisibility(View.VISIBLE);
			progress.setVisibility(View.GONE);
			tip.setText(ResourceUtils.getString(R.string.message_no_label_was_found));
			onlineList.setVisibility(View.VISIBLE);
			refreshLabelList(LabelsManager.sOnlineLabels, onlineMenuAdapter, onlineList, onlineRadio,
					R.string.label_online_folder);
		} else {
			progress.setVisibility(View.VISIBLE);
			onlineList.setVisibility(View.GONE);
		}
	}

	/*
	 * 初始化页面
	 */
	private void initViews(View view) {
		backIcon = (ImageView) view.findViewById(R.id.title_back_icon_template);
		// 从 TemplateActivity 打开时显示返回箭头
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
		searchButton = (IOSTextView) view.findViewById(androidx.appcompat.R.id.search_button);

		multiSelectCancel = (TextView) view.findViewById(R.id.multiple_select_cancel);
		multiSelectCancel.setVisibility(View.GONE);
		multiSelectCancel.setOnClickListener(this);
		functionLayout = (LinearLayout) view.findViewById(R.id.layout_function_template);
		scanView = (IOSImageView) view.findViewById(R.id.template_scan_view);
		scanView.setOnClickListener(this);
		sortView = (IOSImageView) view.findViewById(R.id.template_sort_view);
		sortView.setOnClickListener(this);
		multiSelectView = (IOSImageView) view.findViewById(R.id.template_mutiple_select_view);
		multiSelectView.setOnClickListener(this);

		emptyLayout = (LinearLayout) view.findViewById(R.id.empty_view);
		tipText = (TextView) view.findViewById(R.id.tip_content);

        localList = (DzListView) view.findViewById(R.id.template_local_list);
        localRadio = (RadioButton) view.findViewById(R.id.pager_radio_local);

		localRadio.setOnClickListener(this);

        onlineRadio = (RadioButton) view.findViewById(R.id.pager_radio_online);
        onlineRadio.setOnClickListener(this);
        cloudRadio = (RadioButton) view.findViewById(R.id.pager_radio_cloud);

		cloudRadio.setOnClickListener(this);

		pagerBar = view.findViewById(R.id.pager_bar);
		pager = (ViewPager) view.findViewById(R.id.temp_pager);


		bottomView = (LinearLayout) view.findViewById(R.id.bottom_view);
		selectAllButton = (LinearLayout) view.findViewById(R.id.select_all_template_button);
		selectAllButton.setOnClickListener(this);
		loginButton = (IOSTextView) view.findViewById(R.id.login_login);
		loginButton.setOnClickListener(this);
		uploadView = (IOSImageView) view.findViewById(R.id.img_upload);
		uploadView.setOnClickListener(this);
		deleteView = (IOSImageView) view.findViewById(R.id.img_delete);
		deleteView.setOnClickListener(this);
		selectAllText = (IOSTextView) view.findViewById(R.id.select_all_template_btn);
		selectTipText = (IOSTextView) view.findViewById(R.id.text_tip);

		loginUserView = (LinearLayout) view.findViewById(R.id.login_user_view);
		loginUserView.setOnClickListener(this);
		loginTip = (IOSTextView) view.findViewById(R.id.template_login_tip);

		onlineRefresh  =view.findViewById(R.id.refreshLayout_online);
        onlineRefresh.setColorSchemeColors(ResourceUtils.getColor(R.color.MY_GRAY_COLOR));
		// A pull marks the view as refreshing and asks for a forced reload; refreshOnlineList
		// stops the spinner when the label-change handler runs it.
		onlineRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				onlineRefresh.setRefreshing(true);
				LabelsManager.sOnlineLabels.refreshOnlineLabelsList(true);
			}
		});

		cloudRefresh = view.findViewById(R.id.refreshLayout_cloud);
        cloudRefresh.setColorSchemeColors(ResourceUtils.getColor(R.color.MY_GRAY_COLOR));
		// Same as the online pull: a forced cloud reload, and refreshCloudList stops the spinner.
		cloudRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				cloudRefresh.setRefreshing(true);
				LabelsManager.sCloudLabels.refreshCloudLabelsList(true);
			}
		});
	}

	/**
	 * Acts only on message 11. When logged into cloud, it puts the cloud page in place of the
	 * login page, shows a name chosen by login type and reloads the cloud users. When not logged
	 * in, and unless the login type is 90 or the login page is already present, it swaps the cloud
	 * page out, forgets the user and resets the cloud tab title.
	 */
	protected void updateLoginView(int message, boolean refresh) {
		if (message == 11) {
			if (LoginManager.isLoginCloud()) {
				// The containsView check leaves the adapter unchanged on repeated notifications
				// for the same state.
				if (!pagerAdapter.containsView(cloudPanel)){
					pagerAdapter.addView(cloudPanel);
					pagerAdapter.removeView(loginPanel);
					pagerAdapter.notifyDataSetChanged();
				}
				String text = "";
				Login.LoginResult result = LoginManager.getLoginResult();
				// The name shown is the factory name for types 1 and 2, the user name for 3 and 4,
				// the public-access text for 6, and empty for any other type. The user-info row is
				// hidden only for types 3 and 4.
				switch (LoginManager.getLoginType()) {
				case 1:
				case 2:
					cloudPanel.findViewById(R.id.cont_user_info).setVisibility(View.VISIBLE);

					text = result.factoryName;
					break;
				case 3:
				case 4:
                    cloudPanel.findViewById(R.id.cont_user_info).setVisibility(View.GONE);

					text = result.username;
					break;
				case 6:
                    cloudPanel.findViewById(R.id.cont_user_info).setVisibility(View.VISIBLE);
					text = ResourceUtils.getString(R.string.str_public_access);
                    cloudPanel.findViewById(R.id.cont_user_info).setVisibility(View.VISIBLE);
					cloudUserAdapter.notifyDataSetChanged();
					break;
				default:
                    cloudPanel.findViewById(R.id.cont_user_info).setVisibility(View.VISIBLE);
					cloudUserAdapter.notifyDataSetChanged();
					break;
				}

				// Only login type 1 gets the selected background.
				if (LoginManager.getLoginType() == 1) {
					loginUserView.setBackgroundDrawable(ResourceUtils.getDrawable(R.drawable.shape_round_rectangle_login_user_selected));
				} else {
					loginUserView.setBackgroundDrawable(ResourceUtils.getDrawable(R.drawable.shape_round_rectangle_login_user_unselected));
				}
				((TextView) loginUserView.findViewById(R.id.login_user_text_view)).setText(text);

				refreshCloudUsers(refresh);
				// Re-running switchTab while on page 2 re-checks the radio and moves the pager to
				// the cloud page that was just added.
				if (currentPage == 2) {
					TemplateFragment.this.switchTab(2,false);
				}
				// lastLoginUserId starts null, so the first logged-in update rebuilds the cloud
				// list; later updates rebuild it only when the user id differs.
				if (!StringUtils.equalsNullable(lastLoginUserId, LoginManager.getLoginUserID())) {
					lastLoginUserId = LoginManager.getLoginUserID();
					refreshCloudList();
				}
			} else if (LoginManager.getLoginType() != 90
					&& !pagerAdapter.containsView(loginPanel)) {
						pagerAdapter.addView(loginPanel);
						pagerAdapter.removeView(cloudPanel);
				pagerAdapter.notifyDataSetChanged();

				// Clearing the id makes the next login rebuild the cloud list. While logged out,
				// refreshCloudList only stops its spinner.
				lastLoginUserId = null;
				refreshCloudList();

				// Resets the tab title to the bare name, without the count that refreshLabelList
				// appends.
				com.syrovia.view.ViewUtils.setText(cloudRadio, ResourceUtils.getString(R.string.label_cloud_folder));
			}

		}
	}

	/**
	 * User id that the cloud list was last rebuilt for.
	 */
	private String lastLoginUserId;

	/**
	 * Loads the visible users into the cloud user adapter. With select true, it scrolls to the
	 * logged-in user, or to position 0 when that user is absent; for example, a match at index 4
	 * scrolls to 4.
	 */
	protected void refreshCloudUsers(boolean select) {
		List<User.UserInfo> userInfos = getVisibleUsers();
		if (userInfos == null) {
			return;
		}

		if (select) {
			String selectedUserId = LoginManager.getLoginResult().userID;

			int index = 0;
			for (int i = 0; i < userInfos.size(); i++) {
				if (StringUtils.equalsNullable(selectedUserId, userInfos.get(i).userID)) {
					index = i;
					break;
				}
			}

			final int[] position = {index};

			// Posted so the scroll runs after setUsers below has updated the adapter in this same
			// main-thread pass.
			cloudUserList.post(new Runnable() {

				@Override
				public void run() {
					cloudUserList.scrollToPosition(position[0]);
				}
			});
		}

        cloudUserAdapter.setUsers(userInfos);
    }

	void refreshOnline(boolean select) {
		refreshOnlineUsers(select);
		refreshOnlineList();
	}

	/**
	 * Groups the shown online users by factory through setUsers, then flattens them into rows: a
	 * type 1 header carrying the factory name, followed by a type 2 row for each of its users.
	 * Example: factory A with u1 and u2 plus factory B with u3 gives A, u1, u2, B, u3.
	 */
	protected void refreshOnlineUsers(boolean select) {

		setUsers(UserManager.getShownOnlineUsers());

		final List<OnlineUserMsg> items = new ArrayList<OnlineUserMsg>();

		for (int i = 0; i < factoryNames.size(); i++) {
		    OnlineUserMsg item = new OnlineUserMsg(1, factoryNames.get(i), null);
			items.add(item);
			// usersByFactory runs parallel to factoryNames, so index i holds the users of factory
			// i.
			if (usersByFactory != null && usersByFactory.size() > 0) {
			    for(User.UserInfo userInfo:usersByFactory.get(i)){
			        OnlineUserMsg user = new OnlineUserMsg(2,null,userInfo);
                    items.add(user);
                }
			}
		}

		if (select) {
			String selectedUserId = UserManager.getLastUserID();

			int index = 0;
			// Header rows have no userInfo and are skipped, but the index still counts them, so it
			// equals the adapter position.
			for (int i = 0; i < items.size(); i++) {
				User.UserInfo item = items.get(i).userInfo;
				if (item == null) {
					continue;
				}

				if (StringUtils.equalsNullable(selectedUserId, item.userID)) {
					index = i;
					break;
				}
			}
			
			final int[] position = {index};


			onlineUserList.post(new Runnable() {

				@Override
				public void run() {
					onlineUserList.scrollToPosition(position[0]);
				}
			});
		}
		onlineUserAdapter.setUsers(items);

        onlineUserAdapter.notifyDataSetChanged();


		// Clearing both lists lets the next setUsers call rebuild the grouping, since setUsers
		// returns early while either list is non-empty.
		factoryNames.clear();
		usersByFactory.clear();
	}

	/**
	 * In multi-select, a tap flips that row and its path in selectedPaths. Otherwise the path goes
	 * to the listener, the shown page is saved as the tab to reopen, and the host activity
	 * finishes.
	 */
	protected AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			TemplateItemView item = (TemplateItemView) parent.getAdapter().getItem(position);
			if (item == null) {
				return;
			}

			if (isMultiSelect) {
				String labelFileName = item.getLabelInfo().getFileName();
				item.toggleSelected(view);
				if (selectedPaths.containsKey(labelFileName)) {
					selectedPaths.remove(labelFileName);
				} else {
					selectedPaths.put(labelFileName, labelFileName);
				}
				updateBottomBar();
			} else {
				if (listener != null) {
					listener.onSelect(item.getLabelInfo().getFileName());
				}
				selectedTab = currentPage;
				if (getActivity() != null) {
					getActivity().finish();
				}
			}
		}

	};

	/**
	 * Factory names in first-seen order; setUsers fills the list and refreshOnlineUsers clears it.
	 */
	private List<String> factoryNames = new ArrayList<String>();

	/**
	 * 与 factoryNames 一一对应的各工厂用户列表
	 */
	private List<List<User.UserInfo>> usersByFactory = new ArrayList<List<User.UserInfo>>();

	/**
	 * 刷新全部文字、列表和用户
	 *
	 */
	public void refreshAll() {
		applyTexts();
		updateBottomBar();
		refreshLocalList();
		refreshOnlineList();
		refreshCloudList();
		refreshCloudUsers(true);
		refreshOnlineUsers(true);
	}

	/**
	 * Sets the static texts from string resources. The tab titles set here carry no count until a
	 * list refresh adds one.
	 */
	private void applyTexts() {
		multiSelectCancel.setText(R.string.str_cancel);
		loginButton.setText(R.string.str_login);
		searchButton.setText(ResourceUtils.getString(R.string.str_search));
		tipText.setText(R.string.message_no_label_was_found);
		String tip = ResourceUtils.getString(R.string.tip_we_provide_function_sharing_label) + "\n"
				+ ResourceUtils.getString(R.string.tip_online_sharing_function) + "\n" + ResourceUtils.getString(R.string.tip_use_need_login);
		loginTip.setText(tip);
		localRadio.setText(R.string.label_local_folder);
		onlineRadio.setText(R.string.label_online_folder);
		cloudRadio.setText(R.string.label_cloud_folder);
		selectAllText.setText(R.string.tip_please_select_all_template);
	}

	/**
	 * 刷新云端列表
	 */
	protected void refreshCloudList() {
		cloudRefresh.setRefreshing(false);
		if (LoginManager.isLoginCloud()) {
			List<LabelsManager.LabelInfo> list = LabelsManager.sCloudLabels.getLabels(sortType);
			if (list != null && LoginManager.isLoginCloud()) {
                cloudPanel.findViewById(R.id.cont_list_user).setVisibility(View.VISIBLE);
            }
            View progress = cloudPanel.findViewById(R.id.empty_view);
			TextView tip = (TextView) progress.findViewById(R.id.tip_content);

			if (list != null) {

				if (LoginManager.isLoginCloud()) {
                    cloudPanel.findViewById(R.id.cont_list_user).setVisibility(View.VISIBLE);
                }
                if (list.size() > 0) {
					progress.setVisibility(View.GONE);
					cloudList.setVisibility(View.VISIBLE);
				} else {
					progress.setVisibility(View.VISIBLE);
					tip.setText(ResourceUtils.getString(R.string.message_no_label_was_found));
					cloudList.setVisibility(View.GONE);
				}
				refreshLabelList(LabelsManager.sCloudLabels, cloudMenuAdapter, cloudList, cloudRadio,
						R.string.label_cloud_folder);
			} else {
				progress.setVisibility(View.VISIBLE);
				tip.setText(ResourceUtils.getString(R.string.message_no_label_was_found));
				cloudList.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * The dialog is kept in loadingDialog so hideLoading can dismiss it; no dialog is created
	 * while the activity is finishing.
	 */
	public void showLoading(int message) {
		if (!activity.isFinishing()) {
			loadingDialog = DialogHelper.createLoadingDialog(activity, message);
			loadingDialog.show();
		}
	}

	/**
	 * 批量删除标签
	 */
	public void deleteSelected() {
		if (selectedPaths == null || selectedPaths.size() <= 0) {
			return;
		}

		List<LabelInfo> labels = getSelectedLabelInfos();
		boolean canDelete = true;
		for (LabelInfo labelInfo : labels) {
			if (!labelInfo.canDelete()) {
				canDelete = false;
				break;
			}
		}

		if (canDelete) {
			LabelsManager.batchDeleteLabels(activity, labels,
					new LabelsManager.BatchDeleteLabelsCallback() {

						@Override
						public void onSuccess() {
							TemplateFragment.this.exitMultiSelect();
						}

					});
		}
	}

	public void hideLoading() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
	}

	/**
	 * Loads the label info for each selected path in the HashMap's iteration order, not in list
	 * order; the result is empty when nothing is selected.
	 */
	protected List<LabelInfo> getSelectedLabelInfos() {
		List<LabelInfo> labels = new ArrayList<LabelInfo>();
		if (selectedPaths != null) {
			for (Map.Entry<String, String> item : selectedPaths.entrySet()) {
				LabelInfo labelInfo = LabelsManager.loadLabelInfo(item.getKey());
				labels.add(labelInfo);
			}
		}
		return labels;
	}

	/**
	 * Login types 1 and 2 first pick target user ids, type 3 uploads to the logged-in user's own
	 * id, and any other type does nothing. The label list is built before the picker opens, so
	 * selection changes made afterwards do not affect it.
	 */
	public void uploadSelected() {
		if (selectedPaths == null || selectedPaths.size() <= 0) {
			return;
		}
		final List<LabelInfo> labels = getSelectedLabelInfos();
		if (LoginManager.getLoginType() == 1
				|| LoginManager.getLoginType() == 2) {
			UploadSelectUserActivity.start(activity, new UploadSelectUserActivity.OnSelectListener() {

				@Override
				public void onSelect(List<String> userIds) {

					LabelsManager.batchUploadLabels(activity, userIds, labels,
							new LabelsManager.BatchUploadLabelsCallback() {

								@Override
								public void onSuccess() {
									TemplateFragment.this.exitMultiSelect();
								}
							});
				}

			});
		} else if (LoginManager.getLoginType() == 3) {
			List<String> userIds = new ArrayList<String>();
			String userId = LoginManager.getLoginUserID();
			userIds.add(userId);
			LabelsManager.batchUploadLabels(activity, userIds, labels, new LabelsManager.BatchUploadLabelsCallback() {

				@Override
				public void onSuccess() {
					TemplateFragment.this.exitMultiSelect();
				}
			});
		}
	}

	public void openLoginInfo() {
		LoginInfoActivity.start(activity, new LoginInfoActivity.LogoutListener() {
			@Override
			public void onLoggedOut() {
			}
		});
	}

	/**
	 * Tapping the tab that is already selected does nothing; the same holds for the two methods
	 * below.
	 */
	public void selectCloudTab() {
		if (selectedTab != 2) {
			TemplateFragment.this.switchTab(2, true);
		}
	}

	public void selectLocalTab() {
		if (selectedTab != 0) {
			TemplateFragment.this.switchTab(0, true);
		}
	}

	public void selectOnlineTab() {
		if (selectedTab != 1) {
			TemplateFragment.this.switchTab(1, true);
		}
	}

	/**
	 * Records position as the selected tab, leaving multi-select when the tab changes and turning
	 * animation off when it does not. Once layout is ready and the shown page differs, it rebuilds
	 * that page, slides the bar between the radios' left edges and requests a non-forced reload of
	 * online or cloud labels. The radio and the pager are updated in every case.
	 */
	protected void switchTab(int position, boolean animation) {
		if (selectedTab != position) {
			selectedTab = position;
			if (isMultiSelect) {
				exitMultiSelect();
			}
		} else {
			animation = false;
		}
		if (currentPage != selectedTab && readyTab > 0) {
			if (selectedTab == 0) {
				refreshLocalList();
			} else if (selectedTab == 1) {
				refreshOnlineList();
			} else if (selectedTab == 2) {
				refreshCloudList();
			}
			// Example: moving from online at left 120 to cloud at left 240 slides the bar from 120
			// to 240 over 200 ms. Without animation both ends are 240 and the duration is 0, so
			// the bar jumps. setFillAfter keeps the bar at its end position.
			int fromX = 0;

			if (currentPage == 2) {
				fromX = cloudRadio.getLeft();
			} else if (currentPage == 1) {
				fromX = onlineRadio.getLeft();
			} else if (currentPage == 0) {
				fromX = localRadio.getLeft();
			}
			int toX = 0;
			if (selectedTab == 2) {
				toX = cloudRadio.getLeft();
			} else if (selectedTab == 1) {
				toX = onlineRadio.getLeft();
			} else if (selectedTab == 0) {
				toX = localRadio.getLeft();
			}
			if (!animation) {
				fromX = toX;
			}
			Animation anim = new TranslateAnimation(fromX, toX, 0, 0);
			anim.setFillAfter(true);
			anim.setDuration(animation ? 200 : 0);
			pagerBar.startAnimation(anim);
			currentPage = selectedTab;

			if (this.currentPage == 2) {
				LabelsManager.sCloudLabels.refreshCloudLabelsList(false);
			}
			if (this.currentPage == 1) {
				LabelsManager.sOnlineLabels.refreshOnlineLabelsList(false);
			}
		}
		// Any position other than 1 or 2 checks the local radio.
		RadioButton rb;
		if (position == 2) {
			rb = cloudRadio;
		} else if (position == 1) {
			rb = onlineRadio;
		} else {
			rb = localRadio;
		}
		rb.setChecked(true);

		// Moving the pager fires onPageSelected, which calls back here with the same position;
		// that nested call finds the tab unchanged and only re-checks the radio.
		if (pager.getCurrentItem() != position) {
			pager.setCurrentItem(position, animation);
		}
	}


	/**
	 * Returns, whole and with its prefix, the first piece of groupNameF that contains the language
	 * code followed by "="; otherwise it returns groupName. Pieces are separated by the literal
	 * text "|=|", with the brackets escaping the regex pipe.
	 */
	private String getShownGroupName(User.UserInfo user) {
        if (user == null) {
            return null;
        }


        String name = user.groupName;
        String nameF = user.groupNameF;
        String mac = DzApplication.getLanguage().code;
        if (StringUtils.contains(nameF, mac)) {
            String[] items = nameF.split("[|]=[|]");
            if (items.length > 0) {
                for (String item : items) {


                    if (StringUtils.contains(item, mac + "=")) {

                        return item;
                    }
                }
            }
        }
        return name;
    }
	/**
	 * Returns the fourth "/" segment of a piece. The first "|=|" piece supplies the fallback; when
	 * there are several pieces, the first one whose trimmed text starts with the language code and
	 * has a fourth segment wins. Example: a single piece "a/b/c/d" gives "d", and fewer than four
	 * segments give null.
	 */
	public String getFactoryName(User.UserInfo groupInfo) {
		if (groupInfo == null) {
			return null;
		}

		String localName = null;
		String allName = groupInfo.groupNameF;
		if (StringUtils.isEmpty(allName))
			return null;
		String[] items = allName.split("[|]=[|]");
		if (items.length > 0) {
			String global = items[0];
			if (!StringUtils.isEmpty(global)) {
				String[] split = global.split("/");
				if (split.length > 3) {
					localName = split[3];
				}
			}
		}
		if (items.length > 1) {
			String mac = DzApplication.getLanguage().code;
			for (String item : items) {
				if (StringUtils.isEmpty(item)) {
					continue;
				}
				if (StringUtils.startsWith(item.trim(), mac)) {
					String[] split = item.split("/");
					if (split.length > 3) {
						return split[3];
					}
				}
			}
		}
		return localName;
	}

	/**
	 * Groups users by the third "/" segment of their shown group name, keeping factories in
	 * first-seen order with a parallel list of users, and maps the fourth segment to the user.
	 * Example: "x/y/F1/U1", "x/y/F1/U2" and "x/y/F2/U3" give factories F1 and F2 with users
	 * [first, second] and [third]. Null input, or a grouping that is still held, leaves everything
	 * unchanged.
	 */
	public void setUsers(List<User.UserInfo> userInfos) {
		if (userInfos == null) {
			return;
		}

		if (factoryNames != null && factoryNames.size() > 0) {
			return;
		}

		if (usersByFactory != null && usersByFactory.size() > 0) {
			return;
		}

		Map<String, List<User.UserInfo>> names = new HashMap<String, List<User.UserInfo>>();
		userInfoByName = new HashMap<String, User.UserInfo>();
		factoryNames = new ArrayList<String>();
		usersByFactory = new ArrayList<List<User.UserInfo>>();

		if (userInfos.size() <= 0) {
			return;
		}
		for (int i = 0; i < userInfos.size(); i++) {
			User.UserInfo item = userInfos.get(i);
			String group00Name = getShownGroupName(item);
			// Users without a shown group name are left out of every group and out of the name
			// map.
			if (StringUtils.isEmpty(group00Name)) {
				continue;
			}
            String[] items = group00Name.split("/");
            if (items.length > 0) {
				String factoryName = "";
				// Missing segments become "", so users with short names share the "" factory or
				// the "" name key.
				if (items.length > 2) {
					factoryName = StringUtils.trimToEmpty(items[2]);
				}

				String userName = "";
				if (items.length > 3) {
					userName = StringUtils.trimToEmpty(items[3]);
				}
				if (!names.containsKey(factoryName)) {
					List<User.UserInfo> users = new ArrayList<User.UserInfo>();
					users.add(item);
					names.put(factoryName, users);
					factoryNames.add(factoryName);
				} else {
					List<User.UserInfo> subUsers = names.get(factoryName);
					subUsers.add(item);
				}

				// A later user with the same name segment replaces the earlier one in
				// userInfoByName.
				userInfoByName.put(userName, item);
			}
		}

		for (String item : factoryNames) {
			List<User.UserInfo> subUsers = names.get(item);
			usersByFactory.add(subUsers);
		}
	}

	public void setOnSelectListener(OnSelectListener listener) {
		this.listener = listener;
	}

	/**
	 * Only sets the static value; it takes effect on the next switchTab or the next view creation.
	 */
	public void setCurrentTab(int position) {
		selectedTab = position;
	}

	/**
	 * Rebuilds an adapter from label paths in sortType order. It first drops selected paths whose
	 * files no longer exist, then adds a row for each path whose file exists. The tab title gets
	 * the row count, so with 3 of 4 files present it reads "<title> (3)".
	 */
	protected void refreshLabelList(LabelsManager localLabels, com.syrovia.view.menu.ItemsAdapter localAdapter, DzListView localList,
			RadioButton tabButton, int tabText) {
		if (localLabels == null || localAdapter == null || tabButton == null) {
			return;
		}

		List<String> labelPaths = localLabels.getLabelPaths(sortType);

		if (selectedPaths != null) {
			// The loop iterates a copy because entries are removed from selectedPaths; removing
			// them while iterating the map itself would throw ConcurrentModificationException.
			Map<String, String> temp = new HashMap<String, String>(selectedPaths);
			for (Map.Entry<String, String> item : temp.entrySet()) {
				String labelPath = item.getKey();

				if (!FileUtils.isExistingFile(labelPath)) {
					selectedPaths.remove(labelPath);
				}
			}
		}

		List<ItemBase> items = new ArrayList<ItemBase>();
		if (labelPaths != null) {
			List<String> tempLabelPaths = new ArrayList<String>();
			if (tempLabelPaths.addAll(labelPaths)) {
				for (String item : tempLabelPaths) {
					if (FileUtils.isExistingFile(item)) {
						boolean isSelected = selectedPaths != null && selectedPaths.containsKey(item);
						boolean isEnabled = false;
						// A path containing "Local" is always enabled, one containing "Remote"
						// only for login types 3 and 4, and any other path is disabled.
						if (StringUtils.contains(item, "Local")) {
							isEnabled = true;
						} else if (StringUtils.contains(item, "Remote")) {
							int loginType = LoginManager.getLoginType();
							if (loginType == 3 || loginType == 4) {
								isEnabled = true;
							}
						}

						items.add(new LocalLabelItem(activity, item, isEnabled, isMultiSelect, isSelected));
					}
				}
			}

		}
		localAdapter.setItems(items);
		localList.notifyDataChanged();

		com.syrovia.view.ViewUtils.setText(tabButton, ResourceUtils.getString(tabText) + " (" + items.size() + ")");
	}

	/**
	 * Shows the empty layout when there are no local labels, but still rebuilds the adapter so the
	 * tab count stays current.
	 */
	protected void refreshLocalList() {
		List<LabelInfo> list = LabelsManager.sLocalLabels.getLabels();
		if (list != null && list.size() > 0) {
			emptyLayout.setVisibility(View.GONE);
			localList.setVisibility(View.VISIBLE);
		} else {
			emptyLayout.setVisibility(View.VISIBLE);
			localList.setVisibility(View.GONE);
		}

		refreshLabelList(LabelsManager.sLocalLabels, localMenuAdapter, localList, localRadio, R.string.label_local_folder);
	}

}
