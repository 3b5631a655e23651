/*
 * Shows the logos held by LogoManager in a two-level browser: a group list on the left, a
 * horizontal strip of subgroup titles, and a grid with one full-width title row per subgroup
 * followed by that subgroup's logos. buildLogoMap rebuilds a group, then subgroup, then logo map
 * from LogoManager.getLogoInfos() on every call, splitting each logo's groupName at "/". refresh
 * fills the group list first and then the grid for the selected group. Tapping a title scrolls the
 * grid, and scrolling the grid moves the title highlight. In pick mode a tapped logo is passed to
 * confirm and the page closes. A handler registered on LogoManager.piLogoChanged in onCreate, and
 * removed in onDestroy, calls refresh on WhatLogoList messages.
 */
package com.syrovia.weidabase.main;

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

import app.res.ColorResources;
import app.res.Layout2;
import app.res.StringResources;
import app.res.ViewIds;

import com.syrovia.cloud.ApiResult;
import com.syrovia.cloud.logo.Logo;
import com.syrovia.cloud.logo.LogoManager;
import com.syrovia.common.ScreenUtils;
import com.syrovia.common.StringUtils;
import com.syrovia.view.DzActivity;
import com.syrovia.view.DzListView;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.ViewHandlers;
import com.syrovia.view.ViewUtils;
import com.syrovia.view.autoScaleTextView.AutoScaleTextView;
import com.syrovia.view.ios.IOSImageView;
import com.syrovia.view.menu.ItemMode;
import com.syrovia.view.menu.ItemsBuilder;
import com.syrovia.view.menu.MenuAdapter;
import com.syrovia.view.menu.ItemBase;
import com.syrovia.weidabase.adapter.LogoListAdapter;
import com.syrovia.weidabase.adapter.LogoTitleAdapter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 资源文件浏览页面
 */
public class LogoListActivity extends DzActivity {
    private TextView titleText;
    private MenuAdapter groupAdapter;
    private LogoListAdapter logoAdapter;
    private LogoTitleAdapter titleAdapter;
    private RecyclerView titleView;
    private RecyclerView logoListView;
    /**
     * Number of grid columns, computed once in initViews from the screen width. It is also passed
     * to the adapter with each data set.
     */
    private int spanCount;

    /**
     * Top-level group names in the order they first appear in the LogoManager data.
     * selectedGroupIndex indexes into this list.
     */
    protected List groupNames;
    protected List subGroupNames;
    /**
     * Flat list that backs the grid, so its indexes are adapter positions. Title rows have
     * itemType 0 and logo rows have itemType 1.
     */
    protected List entries;
    /**
     * Starts at 0, so the first group is shown when the page opens.
     */
    protected int selectedGroupIndex = 0;
    protected int selectedSubIndex = 0;
    /**
     * The GroupItem drawn as highlighted. GroupItem.initView finds it by identity, not by name.
     */
    protected GroupItem selectedGroup;
    /**
     * Static, so it is shared by every instance. It is read when a logo is tapped, so the value
     * from the latest start call applies.
     */
    protected static boolean pickMode = false;
    protected Handler handler;

    /**
     * The order matters: refreshGroups replaces groupNames, which refreshLogos then reads.
     */
    public void refresh() {
        refreshGroups();
        refreshLogos();
    }

    /**
     * New GroupItem objects are made on each refresh, so selectedGroup is pointed at the new item
     * at selectedGroupIndex to keep the identity check in initView working. If there are now fewer
     * groups than that index, selectedGroup keeps the old item and refreshLogos returns without
     * drawing.
     */
    private void refreshGroups() {
        groupNames = getGroupNames();
        ItemsBuilder items = new ItemsBuilder();
        for (int i = 0; i < groupNames.size(); i++) {
            String group = (String) groupNames.get(i);
            GroupItem item = new GroupItem(group, i);
            items.add(item, ItemMode.Customize);
            if (i == selectedGroupIndex) {
                selectedGroup = item;
            }
        }
        groupAdapter.setItems(items);
        groupAdapter.notifyDataSetChanged();
    }

    private void refreshLogos() {
        // An empty group list returns here before any group is read. The test compares against
        // selectedGroupIndex, the index read below.
        if (groupNames.size() <= selectedGroupIndex) {
            return;
        }
        final String groupName = (String) groupNames.get(selectedGroupIndex);
        // The title strip shows the subgroups of the selected group and highlights
        // selectedSubIndex, which selectGroup resets to 0.
        this.subGroupNames = getSubGroupNames(groupName);
        titleAdapter.setTitles(this.subGroupNames);
        titleAdapter.setSelectedIndex(selectedSubIndex);
        titleAdapter.notifyDataSetChanged();

        // The list is rebuilt on every call, so the adapter and the scroll listeners always see
        // positions for the current group.
        entries = new ArrayList();

        // Each subgroup adds one title row and then its logos in LogoManager order. For example,
        // subgroup x with 2 logos and subgroup y with 1 logo give the entries title x, logo, logo,
        // title y, logo, at positions 0 to 4.
        for (final String subGroupName : (List<String>) subGroupNames) {
            final LogoEntry entry = new LogoEntry();
            entry.itemType = 0;
            entry.groupName = groupName;
            entry.subGroupName = subGroupName;
            entries.add(entry);

            // getLogos builds the whole map again for each subgroup, and splits this
            // "group/subgroup" key back into its two parts.
            final List logos = getLogos(groupName + "/" + subGroupName);
            for (int i = 0; i < logos.size(); i++) {
                final LogoEntry e = new LogoEntry();
                e.itemType = 1;
                e.groupName = groupName;
                e.subGroupName = subGroupName;
                e.logoInfo = (Logo.LogoInfo) logos.get(i);
                entries.add(e);
            }
        }
        logoAdapter.setData(entries, spanCount);
        logoAdapter.notifyDataSetChanged();
    }

    private void setTitleText() {
        titleText.setText(StringResources.wd_logo_management);
    }

    /**
     * pickMode is assigned after launchActivity returns and is not passed with the launch.
     */
    public static void start(Context context, boolean pickMode, DzActivity.ActivityCallback activityCallback) {
        launchActivity(LogoListActivity.class, context, activityCallback);
        LogoListActivity.pickMode = pickMode;
    }

    /**
     * This must run before refresh, because it creates the three adapters and the column count
     * that refresh uses.
     */
    private void initViews() {
        IOSImageView backView = (IOSImageView) findViewById(ViewIds.title_backicon_only);
        backView.setVisibility(View.VISIBLE);
        backView.setOnClickListener(view -> onBackPressed());
        titleText = (TextView) findViewById(ViewIds.title_mainname);

        DzListView groupView = (DzListView) findViewById(ViewIds.lv_logo_group);
        groupView.setAdapter(groupAdapter = new MenuAdapter());

        titleView = (RecyclerView) findViewById(ViewIds.logo_title_view);
        LinearLayoutManager titleLayoutManager = new LinearLayoutManager(this);
        titleLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        titleView.setLayoutManager(titleLayoutManager);
        // A tapped title becomes highlighted, and the grid scrolls to that subgroup's title row.
        titleView.setAdapter(titleAdapter = new LogoTitleAdapter(position -> {
            titleAdapter.setSelectedIndex(position);
            titleAdapter.notifyDataSetChanged();
            scrollToSubGroup(position);
        }));

        logoListView = (RecyclerView) findViewById(ViewIds.lv_logo_list);
        // This keeps the title strip in step with the grid. The casts work because
        // GridLayoutManager extends LinearLayoutManager. The subgroup of the first visible entry
        // picks which title is highlighted, and the strip scrolls that title to 270 pixels from
        // its start.
        logoListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) logoListView.getLayoutManager();
                if (linearLayoutManager != null) {
                    int pos = linearLayoutManager.findFirstVisibleItemPosition();
                    String groupName = ((LogoEntry) entries.get(pos)).subGroupName;
                    for (int i = 0; i < subGroupNames.size(); i++) {
                        if (StringUtils.equalsNullable(groupName, (CharSequence) subGroupNames.get(i))) {
                            titleAdapter.setSelectedIndex(i);
                            titleAdapter.notifyDataSetChanged();
                            LinearLayoutManager layoutManager = (LinearLayoutManager) titleView.getLayoutManager();
                            if (layoutManager != null) {
                                layoutManager.scrollToPositionWithOffset(i, 270);
                            }
                        }
                    }
                }
            }
        });
        // The column count comes from the screen width minus 116dp, divided by an 84dp target cell
        // and rounded. Each column then gets an equal share. With density 3 and a width of 1080px:
        // 1080 − 348 = 732, and 732 / 252 ≈ 2.9, which rounds to 3 columns of 244px each.
        float density = ScreenUtils.getDensity(this);
        float width = ScreenUtils.getScreenWidth(this);
        float cover_width = width - 116f * density;
        float item_width = 84f * density;

        spanCount = Math.round(cover_width / item_width);
        final int widthPx = (int) (cover_width / spanCount);
        // Taps on logos do nothing outside pick mode. In pick mode the tapped entry goes to
        // confirm and the page closes.
        logoAdapter = new LogoListAdapter(this, widthPx, entry -> {
            if (pickMode) {
                confirm(entry);
                finish();
            }
        });

        logoListView.setAdapter(logoAdapter);
        final GridLayoutManager gridManager = new GridLayoutManager(this, spanCount);
        // Title rows take a full row of spanCount cells, and logos take one cell each. This is how
        // one grid can show titles above each group of logos.
        gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Title rows span the whole grid width
                if (logoAdapter.getItemViewType(position) == 0) {
                    return gridManager.getSpanCount();
                } else {
                    return 1;
                }
            }
        });
        logoListView.setLayoutManager(gridManager);
        // Up to 30 offscreen rows are kept ready for quick scrolling back.
        logoListView.setItemViewCacheSize(30);
    }

    /**
     * Takes a "group/subgroup" key and returns that subgroup's list from a newly built map. It
     * returns an empty list when the key is empty, does not split into exactly two parts, or is
     * not in the map.
     */
    private List getLogos(String groupName) {
        List logos = new ArrayList();
        if (!StringUtils.isEmpty(groupName)) {
            String[] groups = StringUtils.splitByAny(groupName, "/");
            if (groups != null && groups.length == 2) {
                final String group = groups[0];
                final String subGroup = groups[1];
                final LinkedHashMap<String, LinkedHashMap<String, List<Logo.LogoInfo>>> groupMap = buildLogoMap();
                if (groupMap.containsKey(group)) {
                    final LinkedHashMap<String, List<Logo.LogoInfo>> subGroupMap = groupMap.get(group);
                    if (subGroupMap != null && subGroupMap.containsKey(subGroup)) {
                        logos = subGroupMap.get(subGroup);
                    }
                }
            }
        }
        return logos;
    }

    /**
     * Because the map is a LinkedHashMap, groups keep the order in which their first logo appeared
     * in the data.
     */
    private List getGroupNames() {
        final LinkedHashMap<String, LinkedHashMap<String, List<Logo.LogoInfo>>> groupMap = buildLogoMap();
        final List groups = new ArrayList();
        for (Map.Entry<String, LinkedHashMap<String, List<Logo.LogoInfo>>> group : groupMap.entrySet()) {
            groups.add(group.getKey());
        }
        return groups;
    }

    /**
     * Returns an empty list for an empty or unknown group name. Otherwise it returns the subgroup
     * names in first-seen order.
     */
    private List getSubGroupNames(String groupName) {
        final List subGroupNames = new ArrayList();
        if (!StringUtils.isEmpty(groupName)) {
            final LinkedHashMap<String, LinkedHashMap<String, List<Logo.LogoInfo>>> groupMap = buildLogoMap();

            if (groupMap.containsKey(groupName)) {

                final LinkedHashMap<String, List<Logo.LogoInfo>> subGroupMap = groupMap.get(groupName);
                if (subGroupMap != null) {
                    for (Map.Entry<String, List<Logo.LogoInfo>> subGroup : subGroupMap.entrySet()) {
                        subGroupNames.add(subGroup.getKey());
                    }
                }
            }
        }
        return subGroupNames;
    }

    /**
     * Groups logos by their "group/subgroup" name. Logos whose name does not split into exactly
     * two parts are left out. For example, the names A/x, B/y, A/z, A/x give A: x [1st, 4th], z
     * [3rd] and B: y [2nd]. A null result or null items from LogoManager gives an empty map.
     */
    private LinkedHashMap<String, LinkedHashMap<String, List<Logo.LogoInfo>>> buildLogoMap() {
        final LinkedHashMap<String, LinkedHashMap<String, List<Logo.LogoInfo>>> groupMap = new LinkedHashMap<>();

        final ApiResult.VersionItems logoInfos = LogoManager.getLogoInfos();
        if (logoInfos != null && logoInfos.items != null) {
            for (Logo.LogoInfo logo : (List<Logo.LogoInfo>) logoInfos.items) {
                String[] groups = StringUtils.splitByAny(logo.groupName, "/");
                if (groups != null && groups.length == 2) {
                    final String group = groups[0];
                    final String subGroup = groups[1];

                    if (groupMap.containsKey(group)) {
                        final LinkedHashMap<String, List<Logo.LogoInfo>> subGroupMap = groupMap.get(group);
                        if (subGroupMap != null) {
                            if (subGroupMap.containsKey(subGroup)) {
                                final List l = subGroupMap.get(subGroup);
                                if (l != null) {
                                    l.add(logo);
                                }
                            } else {
                                final List l = new ArrayList();
                                l.add(logo);
                                subGroupMap.put(subGroup, l);
                            }
                        }
                    } else {
                        final LinkedHashMap<String, List<Logo.LogoInfo>> subGroupMap = new LinkedHashMap<>();
                        final List l = new ArrayList();
                        l.add(logo);
                        subGroupMap.put(subGroup, l);
                        groupMap.put(group, subGroupMap);
                    }
                }
            }
        }
        return groupMap;
    }

    /**
     * Scrolls the grid so that the title row of the chosen subgroup is at the top. Subgroup names
     * are map keys, so at most one title row in a group matches.
     */
    private void scrollToSubGroup(int position) {
        final String itemTitle = (String) subGroupNames.get(position);
        LinearLayoutManager manager = (LinearLayoutManager) logoListView.getLayoutManager();
        if (entries != null) {
            for (int i = 0; i < entries.size(); i++) {
                LogoEntry entry = (LogoEntry) entries.get(i);
                if (entry.itemType == 0 && StringUtils.equalsNullable(itemTitle, entry.subGroupName)) {
                    if (manager != null) {
                        manager.scrollToPositionWithOffset(i, 0);
                    }
                }
            }
        }
    }

    /**
     * One row in the group list. groupIndex is the row's position in groupNames, and selectGroup
     * copies it into selectedGroupIndex.
     */
    class GroupItem extends ItemBase {
        public int groupIndex;

        public GroupItem(String name, int groupIndex) {
            super(null, name);
            this.groupIndex = groupIndex;
        }

        @Override
        protected View initView(View convertView, ViewGroup parent) {
            // A row view passed in for reuse is refilled, not inflated again.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(Layout2.layout_item_group_container, null);
            }
            final AutoScaleTextView listItem_name = (AutoScaleTextView) convertView.findViewById(ViewIds.listitem_name);
            ViewUtils.setText(listItem_name, getShownName());

            // The selected row gets a white background and the base text colour. All other rows
            // get the background colour and grey text.
            if (this == selectedGroup) {
                convertView.setBackgroundColor(ResourceUtils.getColor(ColorResources.DZ_WHITE_COLOR));
                listItem_name.setTextColor(ResourceUtils.getColor(ColorResources.DZ_BASE_COLOR));
            } else {
                convertView.setBackgroundColor(ResourceUtils.getColor(ColorResources.DZ_BACKGROUND_COLOR));
                listItem_name.setTextColor(ResourceUtils.getColor(ColorResources.DZ_GRAY_COLOR));
            }

            return convertView;
        }

        /**
         * After switching groups, both the title strip and the grid go back to their first
         * position.
         */
        @Override
        public void onClick(View v) {
            selectGroup(this);
            titleView.scrollToPosition(0);
            logoListView.scrollToPosition(0);
        }
    }

    /**
     * Does nothing if the item is already selected. Otherwise it updates the selection, redraws
     * both rows and rebuilds the grid for the new group.
     */
    void selectGroup(GroupItem item) {
        if (selectedGroup != item) {
            if (null != selectedGroup) {
                // refreshView only posts the redraw, so it runs after selectedGroup has changed
                // below and the old item loses its highlight.
                selectedGroup.refreshView();
            }
            selectedGroup = item;
            selectedGroupIndex = item.groupIndex;
            // A new group always starts with its first subgroup highlighted.
            selectedSubIndex = 0;
            item.refreshView();
            refreshLogos();
        }
    }

    /**
     * The steps run in this order: layout, views and adapters, title, a first fill from the data
     * LogoManager already holds, then the handler registration and a version check. The check can
     * later send WhatLogoList, which refreshes the page.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Layout2.activity_logolist);

        initViews();
        setTitleText();
        refresh();

        handler = ViewHandlers.createHandler(msg -> {
            switch (msg.what) {
                case LogoManager.WhatLogoList:
                    refresh();
                    break;
            }
            return false;
        });
        LogoManager.piLogoChanged.addHandler(handler);
        LogoManager.checkLogoVersion();
    }

    /**
     * Removes the handler added in onCreate, so LogoManager stops refreshing a destroyed page.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogoManager.piLogoChanged.removeHandler(handler);
    }

    /**
     * One grid row. itemType 0 is a subgroup title with no logoInfo, and itemType 1 is a logo
     * whose logoInfo is set.
     */
    public static class LogoEntry {
        public int itemType;
        public String groupName;
        public String subGroupName;
        public Logo.LogoInfo logoInfo;
    }
}
