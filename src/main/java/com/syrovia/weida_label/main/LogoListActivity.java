/*
 * Lets the user browse cloud logos by two-level group and, unless opened from the main screen,
 * pick one to return. Each logo's group name splits at the first "/" into primary and secondary
 * parts; primary groups fill the left list as GroupTabItem rows, the selected one's secondary
 * groups fill a horizontal title strip, and the grid holds a header per secondary group followed
 * by its logos. refreshLogos rebuilds everything at start and on each piLogoChanged event; the
 * listener classes read and write the selected indexes, group lists and listItems held on the
 * activity.
 */
package com.syrovia.weida_label.main;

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
import com.syrovia.cloud.logo.Logo;
import com.syrovia.cloud.logo.LogoManager;
import com.syrovia.common.StringUtils;
import com.syrovia.view.DzActivity;
import com.syrovia.view.DzListView;
import com.syrovia.view.ViewHandlers;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.ViewUtils;
import com.syrovia.view.ios.IOSImageView;
import com.syrovia.view.menu.ItemsAdapter;
import com.syrovia.view.menu.ItemsBuilder;
import com.syrovia.view.menu.MenuItem;
import com.syrovia.weida_label.adapter.LogoListAdapter;
import com.syrovia.weida_label.adapter.LogoTitleAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * LOGO管理界面，使用二级分组
 */
public class LogoListActivity extends DzActivity {

    /**
     * Static, so every instance shares it; start sets it, and when true a tapped logo is not
     * returned.
     */
    protected static boolean isFromMain = false;

    private IOSImageView backIcon;

    /**
     * One row of the primary group list; index is its position in primaryGroups and becomes
     * selectedPrimaryIndex when tapped.
     */
    class GroupTabItem extends MenuItem {
        public int index;

        public GroupTabItem(String name, int index) {
            super(null, name);
            this.index = index;
        }

        @Override
        protected View initView(View lpView, ViewGroup lpParent) {
            // Reuses the recycled row view when given, inflating only when it is null.
            if (lpView == null) {
                lpView = LayoutInflater.from(lpParent.getContext()).inflate(R.layout.layout_item_group_container, null);
            }
            TextView lpTxtName = (TextView) lpView.findViewById(R.id.listitem_name);
            ViewUtils.setText(lpTxtName, this.getShownName());
            // Compared by identity with selectedGroup: the selected row is white with the base
            // colour text, the others use the low background and dark gray text.
            if(this == LogoListActivity.this.selectedGroup){
                lpView.setBackgroundColor(ResourceUtils.getColor(R.color.white));
                lpTxtName.setTextColor(ResourceUtils.getColor(R.color.MY_BASE_COLOR));
            }else {
                lpView.setBackgroundColor(ResourceUtils.getColor(R.color.MY_LOW_BACKGROUND_COLOR));
                lpTxtName.setTextColor(ResourceUtils.getColor(R.color.MY_DARKGRAY_COLOR));
            }
            return lpView;
        }

        @Override
        public void onClick(View v) {
            // Both lists go back to the top even when the tapped group was already selected.
            selectGroup(this);
            titleRecycler.scrollToPosition(0);
            logoRecycler.scrollToPosition(0);
        }
    }

    /**
     * Index into primaryGroups; refreshLogos resets it to 0 when it falls outside the list.
     */
    protected int selectedPrimaryIndex = 0;
    /**
     * The row drawn as selected; loadPrimaryGroups rebinds it to the new row object at
     * selectedPrimaryIndex.
     */
    protected GroupTabItem selectedGroup;
    /**
     * Index into secondaryGroups of the highlighted title, updated by title taps and by grid
     * scrolling.
     */
    protected int selectedSecondaryIndex = 0;
    protected List<String> primaryGroups;
    protected List<String> secondaryGroups;
    protected Handler logoChangeHandler;

    private DzListView groupListView;
    private ItemsAdapter groupAdapter;

    RecyclerView titleRecycler;
    RecyclerView logoRecycler;

    LogoTitleAdapter titleAdapter;
    LogoListAdapter logoAdapter;
    //标题
    private TextView titleView;
    //全部LOGO的集合
    protected List<LogoListItem> listItems;

    /**
     * 初始化界面
     */
    private void initViews() {

        // 返回按钮
        backIcon = findViewById(R.id.title_backicon_only);
        backIcon.setVisibility(View.VISIBLE);
        backIcon.setOnClickListener(new BackClickListener(this));

        // 标题
        titleView = findViewById(R.id.title_mainname);

        // LOGO左侧一级目录
        groupListView = (DzListView) findViewById(R.id.lv_logo_group);
        // The adapter is kept so loadPrimaryGroups can swap its items later.
        groupListView.setAdapter(groupAdapter = new ItemsAdapter());

        // 二级标题
        titleRecycler = findViewById(R.id.logo_title_view);
        LinearLayoutManager titleLayout = new LinearLayoutManager(this);
        titleLayout.setOrientation(RecyclerView.HORIZONTAL);
        titleRecycler.setLayoutManager(titleLayout);
        // Title taps go to PrimaryGroupListener, which scrolls the grid within the current primary
        // group and does not change it.
        titleAdapter = new LogoTitleAdapter(new PrimaryGroupListener(this));
        titleRecycler.setAdapter(titleAdapter);

        // LOGO列表
        logoRecycler = findViewById(R.id.lv_logo_list);
        // The scroll listener keeps the title strip in step with the grid.
        logoRecycler.addOnScrollListener(new LogoScrollListener(this));
        logoAdapter = new LogoListAdapter(new LogoClickListener(this));
        logoRecycler.setAdapter(logoAdapter);
        GridLayoutManager gridlayout = new GridLayoutManager(this, 3);
        // Three columns, with group headers spanning the full row through LogoSpanSizeLookup.
        gridlayout.setSpanSizeLookup(new LogoSpanSizeLookup(this, gridlayout));
        logoRecycler.setLayoutManager(gridlayout);

    }

    // 加载二级分组
    private void loadSecondaryGroups() {
        // With no primary group at selectedPrimaryIndex the secondary groups and logos are empty.
        String primaryGroup = selectedPrimaryIndex < primaryGroups.size() ? primaryGroups.get(selectedPrimaryIndex) : null;
        // Example: with logos in "Food/Fruit", "Food/Meat" and "Food/Fruit", the primary group
        // Food yields the titles Fruit and Meat in first-seen order.
        secondaryGroups = getLogoSecondaryGroupList(primaryGroup);
        titleAdapter.setTitles(secondaryGroups);
        titleAdapter.setSelectedIndex(selectedSecondaryIndex);
        titleAdapter.notifyDataSetChanged();

        // Rebuilt as one flat list: for that example, header Fruit, its two logos, header Meat,
        // its logo, so positions 0 to 4 with headers at 0 and 3.
        listItems = new ArrayList<>();
        for (String subGroup : secondaryGroups) {
            // 类型 0：分组标题
            LogoListItem item = new LogoListItem();
            // itemType 0 marks a header and 1 a logo; the span lookup and scrollToGroup rely on
            // these values.
            item.itemType = 0;
            item.groupName = primaryGroup;
            item.subGroupName = subGroup;
            listItems.add(item);

            // Logos are matched by rebuilding the same "primary/secondary" path that splitGroup
            // takes apart.
            List<Logo.LogoInfo> logoInfos = getLogoInfoList(primaryGroup + "/" + subGroup);
            for (int j = 0; j < logoInfos.size(); j++) {
                // 类型 1：LOGO
                LogoListItem sub = new LogoListItem();
                sub.itemType = 1;
                sub.groupName = primaryGroup;
                sub.subGroupName = subGroup;
                sub.logoInfo = logoInfos.get(j);
                listItems.add(sub);
            }
        }
        logoAdapter.setLogoItems(listItems);
        logoAdapter.notifyDataSetChanged();
    }

    final void refreshLogos() {
        // An index beyond the new primary list, e.g. after the list shrank, falls back to the
        // first group and its first title.
        if (selectedPrimaryIndex >= getLogoPrimaryGroupList().size()) {
            selectedPrimaryIndex = 0;
            selectedSecondaryIndex = 0;
        }
        // Primary groups must load first because loadSecondaryGroups reads primaryGroups.
        loadPrimaryGroups();
        loadSecondaryGroups();
    }

    // 加载一级分组
    private void loadPrimaryGroups() {
        // Each rebuild makes new GroupTabItem objects, so selectedGroup is reassigned here to keep
        // the identity check in initView working.
        primaryGroups = getLogoPrimaryGroupList();
        ItemsBuilder items = new ItemsBuilder();
        for (int i = 0; i < primaryGroups.size(); i++) {
            String group = primaryGroups.get(i);
            GroupTabItem item = new GroupTabItem(group, i);
            items.add(item);
            if(i == selectedPrimaryIndex) {
                selectedGroup = item;
            }
        }
        groupAdapter.setItemList(items);
        groupAdapter.notifyDataSetChanged();
    }

    private void setTitle(){
        titleView.setText(R.string.str_logo_management);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logolist);
        initViews();
        setTitle();
        refreshLogos();
        // ViewHandlers wraps the callback in a Handler, kept in a field so onDestroy removes the
        // same instance.
        logoChangeHandler = ViewHandlers.createHandler(new LogoChangeListener(this));
        LogoManager.piLogoChanged.addHandler(logoChangeHandler);

        LogoManager.checkLogoVersion(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogoManager.piLogoChanged.removeHandler(logoChangeHandler);
    }

    static void scrollActivityToGroup(LogoListActivity activity, int position) {
        activity.scrollToGroup(position);
    }

    void selectGroup(GroupTabItem tabItem) {
        // Tapping the current group does nothing here; otherwise both rows are redrawn and the
        // strip and grid reload starting from the first title.
        if (selectedGroup != tabItem) {
            if (selectedGroup != null) {
                selectedGroup.refreshView();
            }
            selectedGroup = tabItem;
            selectedPrimaryIndex = selectedGroup.index;
            selectedSecondaryIndex = 0;
            selectedGroup.refreshView();
            loadSecondaryGroups();
        }
    }

    private void scrollToGroup(int position){
        // position indexes secondaryGroups, so it must be within the titles currently shown.
        String group = secondaryGroups.get(position);
        LinearLayoutManager layoutManager = (LinearLayoutManager) logoRecycler.getLayoutManager();
        if(listItems != null) {
            for (int i = 0; i < listItems.size(); i++) {
                LogoListItem item = listItems.get(i);
                if (item.itemType == 0) {
                    // Secondary names are unique in secondaryGroups and each gets one header, so
                    // at most one header matches and is scrolled to the top.
                    if (StringUtils.equalsNullable(group, item.subGroupName)) {
                        if (layoutManager != null) {
                            layoutManager.scrollToPositionWithOffset(i, 0);
                        }
                    }
                }
            }
        }
    }

    /**
     * 启动
     */
    public static void start(Context context, boolean param, ResultCallback listener) {
        DzActivity.launch(LogoListActivity.class, context, listener);
        isFromMain = param;
    }

    /**
     * One grid entry: a header when itemType is 0, with logoInfo unset, or a logo when it is 1.
     */
    public class LogoListItem {
        public int itemType;
        public String groupName;
        public String subGroupName;
        public Logo.LogoInfo logoInfo;
    }


    /**
     * The logo groups are "primary/secondary" paths in each logo's group name; these list them in
     * the order the logos come.
     */
    static List<String> getLogoPrimaryGroupList() {
        List<String> groups = new ArrayList<>();
        for (Logo.LogoInfo info : getAllLogoInfos()) {
            // splitGroup never returns null parts, so a logo without a group falls under the
            // primary group "".
            String primary = splitGroup(info.groupName)[0];
            if (!groups.contains(primary)) groups.add(primary);
        }
        return groups;
    }

    static List<String> getLogoSecondaryGroupList(String primaryGroup) {
        List<String> groups = new ArrayList<>();
        for (Logo.LogoInfo info : getAllLogoInfos()) {
            String[] group = splitGroup(info.groupName);
            // Example: "Food/Fruit/Red" counts as primary Food and secondary "Fruit/Red", since
            // only the first slash separates.
            if (StringUtils.equalsNullable(group[0], primaryGroup) && !groups.contains(group[1])) groups.add(group[1]);
        }
        return groups;
    }

    static List<Logo.LogoInfo> getLogoInfoList(String groupPath) {
        List<Logo.LogoInfo> logos = new ArrayList<>();
        for (Logo.LogoInfo info : getAllLogoInfos()) {
            String[] group = splitGroup(info.groupName);
            if (StringUtils.equalsNullable(group[0] + "/" + group[1], groupPath)) logos.add(info);
        }
        return logos;
    }

    static List<Logo.LogoInfo> getAllLogoInfos() {
        Logo.LogoInfos infos = LogoManager.getLogoInfos();
        // Gives an empty list instead of null when LogoManager has no infos or no items, so
        // callers can loop without checks.
        return infos == null || infos.items == null ? new ArrayList<Logo.LogoInfo>() : infos.items;
    }

    static String[] splitGroup(String groupName) {
        String name = groupName == null ? "" : groupName;
        int index = name.indexOf('/');
        // Examples: "Food/Fruit" gives Food and Fruit; "Food" gives Food and ""; null gives "" and
        // "".
        return index < 0 ? new String[]{name, ""} : new String[]{name.substring(0, index), name.substring(index + 1)};
    }

    static class BackClickListener implements View.OnClickListener {
        private final LogoListActivity activity;

        BackClickListener(LogoListActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.cancel();
        }
    }

    /**
     * A picked secondary title scrolls the logo grid to that group.
     */
    static class PrimaryGroupListener implements LogoTitleAdapter.OnTitleClickListener {
        private final LogoListActivity activity;

        PrimaryGroupListener(LogoListActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onTitleClick(int index) {
            // The index is stored before scrolling, so the scroll listener treats this title as
            // already selected.
            activity.selectedSecondaryIndex = index;
            scrollActivityToGroup(activity, index);
        }
    }

    /**
     * While the grid scrolls, the title of the group at the top is highlighted.
     */
    static class LogoScrollListener extends RecyclerView.OnScrollListener {
        private final LogoListActivity activity;

        LogoScrollListener(LogoListActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // The cast holds because GridLayoutManager extends LinearLayoutManager.
            LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
            if (manager == null || activity.listItems == null || activity.secondaryGroups == null) return;
            int first = manager.findFirstVisibleItemPosition();
            if (first < 0 || first >= activity.listItems.size()) return;
            // The first visible item, header or logo, carries its secondary group name, whose
            // index in secondaryGroups is the title to highlight.
            int index = activity.secondaryGroups.indexOf(activity.listItems.get(first).subGroupName);
            // Only a change of group updates the strip, so scrolling within one group leaves it
            // alone.
            if (index >= 0 && index != activity.selectedSecondaryIndex) {
                activity.selectedSecondaryIndex = index;
                activity.titleAdapter.setSelectedIndex(index);
                activity.titleRecycler.scrollToPosition(index);
            }
        }
    }

    /**
     * A picked logo is returned to the caller (the editor); opened from the settings it only shows.
     */
    static class LogoClickListener implements LogoListAdapter.OnLogoClickListener {
        private final LogoListActivity activity;

        LogoClickListener(LogoListActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onLogoClick(Logo.LogoInfo logo) {
            // Only when isFromMain is false is the pick returned through confirm.
            if (!isFromMain) {
                activity.confirm(logo);
            }
        }
    }

    /**
     * Group headers take the whole row of the three-column grid; logos one column.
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
            if (activity.listItems != null && position < activity.listItems.size()
                    && activity.listItems.get(position).itemType == 0) {
                // Example: with 3 columns, the headers at positions 0 and 3 of the earlier example
                // take 3 spans, each logo 1.
                return manager.getSpanCount();
            }
            return 1;
        }
    }

    /**
     * A change of the logo list reloads the groups and logos.
     */
    static class LogoChangeListener implements Handler.Callback {
        private final LogoListActivity activity;

        LogoChangeListener(LogoListActivity activity) {
            this.activity = activity;
        }

        @Override
        public boolean handleMessage(android.os.Message msg) {
            activity.refreshLogos();
            // Returning true marks the message as handled.
            return true;
        }
    }
}
