/*
 * Browses cloud logo templates in three parts: a list of primary groups, a horizontal strip of
 * secondary group titles, and a three-column grid mixing group headers with logos. refreshData
 * rebuilds the primary list and then the grid for the group at primaryIndex. It runs in onCreate
 * and again whenever WdLogoTemplateManager posts a logo change, such as after the download started
 * in onCreate. The listeners share primaryIndex, secondaryIndex, secondaryGroups and logoItems.
 * Picking a title scrolls the grid, scrolling the grid moves the title highlight, and in select
 * mode a clicked logo is returned through confirm.
 */
package com.syrovia.weida.main;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syrovia.android.weida.R;
import com.syrovia.cloud.logoTemplate.WdLogoTemplate.LogoInfo;
import com.syrovia.cloud.logoTemplate.WdLogoTemplateManager;
import com.syrovia.common.StringUtils;
import com.syrovia.view.DzActivity;
import com.syrovia.view.DzListView;
import com.syrovia.view.ViewHandlers;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.ViewUtils;
import com.syrovia.view.autoScaleTextView.AutoScaleTextView;
import com.syrovia.view.ios.IOSImageView;
import com.syrovia.view.menu.ItemBase;
import com.syrovia.view.menu.ItemsAdapter;
import com.syrovia.view.menu.ItemsBuilder;
import com.syrovia.weida.adapter.LogoListAdapter;
import com.syrovia.weida.adapter.LogoTitleAdapter;

import java.util.ArrayList;
import java.util.List;

public class LogoListActivity extends DzActivity {

	protected int primaryIndex = 0;
	protected int secondaryIndex = 0;
	/**
	 * Static, so the value set by start is shared by every instance and read by
	 * LogoItemClickListener.
	 */
	protected static boolean selectMode = false;
	protected List<String> primaryGroups;
	protected List<String> secondaryGroups;
	/**
	 * The flat list behind the grid: each secondary group header followed by its logos.
	 */
	protected List<LogoItem> logoItems;

	protected Handler handler;
	protected PrimaryGroupItem selectedGroup;

	LogoTitleAdapter titleAdapter;
	LogoListAdapter logoAdapter;

	private IOSImageView backIcon;
	private TextView titleView;
	private DzListView groupListView;
	RecyclerView titleRecyclerView;
	RecyclerView logoRecyclerView;
	private ItemsAdapter groupAdapter;

	public class LogoItem {
		// 0 = secondary group header, 1 = logo
		public int type;
		public String primaryGroup;
		public String secondaryGroup;
		public LogoInfo logoInfo;

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_logolist);
		initViews();
		updateTitle();

		// Data loads before the handler is registered and the download starts, so the screen first
		// shows what the manager already holds.
		refreshData();
		handler = ViewHandlers.createHandler(new LogoListChangedCallback(this));
		WdLogoTemplateManager.piLogoChanged.addHandler(handler);
		WdLogoTemplateManager.downloadLogoList(null);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The handler is removed here so the manager holds no reference to a destroyed activity.
		WdLogoTemplateManager.piLogoChanged.removeHandler(handler);
	}

	final void refreshData() {
		loadPrimaryGroups();
		loadSecondaryGroups();
	}

	private void loadPrimaryGroups() {

		// primaryIndex is kept across reloads so the same position stays selected, and
		// selectedGroup is set to the new item at that index.
		primaryGroups = WdLogoTemplateManager.getLogoPrimaryGroupList();

		ItemsBuilder tBuilder = new ItemsBuilder();
		for (int i = 0; i < primaryGroups.size(); i++) {
			String primaryGroup = primaryGroups.get(i);
			PrimaryGroupItem tItem = new PrimaryGroupItem(primaryGroup, i);
			tBuilder.addItem(tItem);
			// If the list shrank below primaryIndex, no item matches and selectedGroup keeps its
			// previous object.
			if (i == primaryIndex) {
				selectedGroup = tItem;
			}
		}

		groupAdapter.setItemList(tBuilder);
		groupAdapter.notifyDataSetChanged();
	}

	private void loadSecondaryGroups() {
		// The guard compares primaryIndex to the primary list size, as primaryIndex is used
		// below; an empty group list returns before any get.
		if (primaryGroups.size() <= primaryIndex) {
			return;
		}

		String primaryGroupName = primaryGroups.get(primaryIndex);

		secondaryGroups = WdLogoTemplateManager.getLogoSecondaryGroupList(primaryGroupName);
		titleAdapter.setTitles(secondaryGroups);
		// secondaryIndex is reapplied after a reload; only selectGroup sets it back to 0.
		titleAdapter.setSelectedIndex(secondaryIndex);
		titleAdapter.notifyDataSetChanged();

		logoItems = new ArrayList<>();
		// For two sub-groups with 2 and 1 logos the list is header, logo, logo, header, logo, so
		// the headers sit at positions 0 and 3.
		for (String secondaryGroup : secondaryGroups) {
			LogoItem group = new LogoItem();
			group.type = 0;
			group.primaryGroup = primaryGroupName;
			group.secondaryGroup = secondaryGroup;
			logoItems.add(group);
			// Logos are fetched by the path of primary and secondary names joined with a slash,
			// for example A/B.
			List<LogoInfo> tLogoInfos = WdLogoTemplateManager.getLogoInfoList(primaryGroupName + "/" + secondaryGroup);
			for (int i = 0; i < tLogoInfos.size(); i++) {
				LogoItem logo = new LogoItem();
				logo.type = 1;
				logo.primaryGroup = primaryGroupName;
				logo.secondaryGroup = secondaryGroup;
				logo.logoInfo = tLogoInfos.get(i);
				logoItems.add(logo);
			}
		}
		logoAdapter.setLogos(logoItems);
		logoAdapter.notifyDataSetChanged();
	}

	private void scrollToGroup(int index) {
		// Finds the header with the matching name and scrolls it to the top with no offset; if
		// names repeat, each match scrolls again, so the last one wins.
		String secondaryGroup = secondaryGroups.get(index);
		LinearLayoutManager linearLayoutManager_pagecontent = (LinearLayoutManager) logoRecyclerView.getLayoutManager();
		if (logoItems != null) {
			for (int i = 0; i < logoItems.size(); i++) {
				LogoItem tItem = logoItems.get(i);
				if (tItem.type == 0) {
					if (StringUtils.equalsNullable(secondaryGroup, tItem.secondaryGroup) && linearLayoutManager_pagecontent != null) {
						linearLayoutManager_pagecontent.scrollToPositionWithOffset(i, 0);
					}
				}
			}
		}
	}

	private void updateTitle() {
		titleView.setText(R.string.str_logo_management);
	}

	private void initViews() {
		backIcon = (IOSImageView) findViewById(R.id.title_backicon_only);
		backIcon.setVisibility(View.VISIBLE);
		backIcon.setOnClickListener(new LogoListBackListener(this));

		titleView = (TextView) findViewById(R.id.title_mainname);
		groupListView = (DzListView) findViewById(R.id.lv_logo_group);
		groupAdapter = new ItemsAdapter();
		groupListView.setAdapter(groupAdapter);

		titleRecyclerView = (RecyclerView) findViewById(R.id.logo_title_view);
		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		titleRecyclerView.setLayoutManager(layoutManager);
		titleAdapter = new LogoTitleAdapter(new LogoTitleClickListener(this));
		titleRecyclerView.setAdapter(titleAdapter);

		logoRecyclerView = (RecyclerView) findViewById(R.id.lv_logo_list);
		logoRecyclerView.addOnScrollListener(new LogoListScrollListener(this));
		logoAdapter = new LogoListAdapter(new LogoItemClickListener(this));
		logoRecyclerView.setAdapter(logoAdapter);
		// Three columns; LogoSpanSizeLookup makes each header span all three.
		GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
		gridLayoutManager.setSpanSizeLookup(new LogoSpanSizeLookup(this, gridLayoutManager));
		logoRecyclerView.setLayoutManager(gridLayoutManager);
		// Keeps up to 30 off-screen item views.
		logoRecyclerView.setItemViewCacheSize(30);
	}

	public static void start(Context context, boolean selectModeInput, DzActivity.ActivityCallback callback) {
		DzActivity.launch(LogoListActivity.class, context, callback);
		selectMode = selectModeInput;
	}

	class PrimaryGroupItem extends ItemBase {
		public int index;

		public PrimaryGroupItem(String aShownName, int index) {
			super(null, aShownName);
			this.index = index;
		}

		@Override
		protected View initView(View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_group_container, null);
			}
			AutoScaleTextView mName = (AutoScaleTextView) convertView.findViewById(R.id.listitem_name);
			ViewUtils.setText(mName, getShownName());

			// The highlight depends on identity with selectedGroup, so rows must be refreshed when
			// the selection changes.
			if (this == selectedGroup) {
				convertView.setBackgroundColor(ResourceUtils.getColor(R.color.white));
				mName.setTextColor(ResourceUtils.getColor(R.color.MY_BASE_COLOR));
			} else {
				convertView.setBackgroundColor(ResourceUtils.getColor(R.color.MY_LOW_BACKGROUND_COLOR));
				mName.setTextColor(ResourceUtils.getColor(R.color.MY_DARKGRAY_COLOR));
			}
			return convertView;
		}

		@Override
		public void onClick(View v) {
			selectGroup(this);
			// Both strips go back to the start after any group click.
			titleRecyclerView.scrollToPosition(0);
			logoRecyclerView.scrollToPosition(0);
		}
	}

	void selectGroup(PrimaryGroupItem aItem) {
		// Clicking the group that is already selected reloads nothing.
		if (selectedGroup != aItem) {
			if (selectedGroup != null) {
				// Both the old and the new row are refreshed so each redraws its colors.
				selectedGroup.refreshView();
			}
			selectedGroup = aItem;
			this.primaryIndex = aItem.index;
			// A new primary group starts at its first secondary title.
			this.secondaryIndex = 0;
			selectedGroup.refreshView();
			loadSecondaryGroups();
		}
	}

	/**
	 * A change of the logo lists reloads the groups and logos.
	 */
	static class LogoListChangedCallback implements Handler.Callback {
		private final LogoListActivity activity;

		LogoListChangedCallback(LogoListActivity activity) {
			this.activity = activity;
		}

		@Override
		public boolean handleMessage(android.os.Message msg) {
			activity.refreshData();
			// Returning true marks the message as handled.
			return true;
		}
	}

	static class LogoListBackListener implements View.OnClickListener {
		private final LogoListActivity activity;

		LogoListBackListener(LogoListActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.cancel();
		}
	}

	/**
	 * A picked title scrolls the logo grid to that secondary group.
	 */
	static class LogoTitleClickListener implements LogoTitleAdapter.TitleSelectListener {
		private final LogoListActivity activity;

		LogoTitleClickListener(LogoListActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onTitleSelected(int position) {
			activity.secondaryIndex = position;
			activity.titleAdapter.setSelectedIndex(position);
			activity.titleAdapter.notifyDataSetChanged();
			activity.scrollToGroup(position);
		}
	}

	/**
	 * While the grid scrolls, the title of the secondary group at the top is highlighted.
	 */
	static class LogoListScrollListener extends RecyclerView.OnScrollListener {
		private final LogoListActivity activity;

		LogoListScrollListener(LogoListActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
			LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
			// Before the first load these lists are null. The grid's GridLayoutManager is a
			// LinearLayoutManager, so the cast holds.
			if (manager == null || activity.logoItems == null || activity.secondaryGroups == null) {
				return;
			}
			int first = manager.findFirstVisibleItemPosition();
			if (first < 0 || first >= activity.logoItems.size()) {
				return;
			}
			// The topmost item's secondary group, whether header or logo, gives the title index;
			// in the example above, position 4 maps to the second sub-group.
			int index = activity.secondaryGroups.indexOf(activity.logoItems.get(first).secondaryGroup);
			// The titles change only when the index changes, not on every scroll step.
			if (index >= 0 && index != activity.secondaryIndex) {
				activity.secondaryIndex = index;
				activity.titleAdapter.setSelectedIndex(index);
				activity.titleAdapter.notifyDataSetChanged();
				activity.titleRecyclerView.scrollToPosition(index);
			}
		}
	}

	/**
	 * In select mode the picked logo is returned to the caller.
	 */
	static class LogoItemClickListener implements LogoListAdapter.LogoSelectListener {
		private final LogoListActivity activity;

		LogoItemClickListener(LogoListActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onLogoSelected(LogoInfo logoInfo) {
			// Outside select mode a logo click does nothing.
			if (selectMode) {
				activity.confirm(logoInfo);
			}
		}
	}

	/**
	 * Group headers take the whole row of the three-column grid; logos take one column.
	 */
	static class LogoSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
		private final LogoListActivity activity;
		private final GridLayoutManager manager;

		LogoSpanSizeLookup(LogoListActivity activity, GridLayoutManager manager) {
			this.activity = activity;
			this.manager = manager;
		}

		@Override
		public int getSpanSize(int position) {
			// Positions beyond the list, or logos, take one column.
			if (activity.logoItems != null && position < activity.logoItems.size()
					&& activity.logoItems.get(position).type == 0) {
				return manager.getSpanCount();
			}
			return 1;
		}
	}
}
