/*
 * Shows the cached template group names as a checkable list, pre-checks those named in a
 * comma-separated argument, and returns the checked names joined by commas. start stores the
 * argument statically and launches; onCreate parses it into selectedGroups, loads the group list,
 * sets up the title bar option, and builds the list once. Each row toggles its name in
 * selectedGroups, and the title option confirms the joined names, or an empty string if none, and
 * finishes.
 */
package com.syrovia.weidacore.main;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrovia.cloud.template.WdLabelTemplateGroupCache;
import com.syrovia.common.DzConfig;
import com.syrovia.view.DzActivity;
import com.syrovia.view.DzListView;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.autoScaleTextView.AutoScaleTextView;
import com.syrovia.view.menu.ItemMode;
import com.syrovia.view.menu.ItemsBuilder;
import com.syrovia.weidacore.base.MyActivity;

import app.group.ui.CheckableItem;
import app.resources2.ColorResources;
import app.resources2.DrawableIds;
import app.resources2.LayoutRes;
import app.resources2.StringIds;
import app.resources2.ViewIds;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SetLabelGroupActivity extends MyActivity {
    private static String selectedGroupsArg;

    private LinearLayout emptyView;
    private DzListView groupList;
    private TextView nothingTipView;

    /**
     * Order follows the argument first, then clicks; names from the argument that are not in the
     * group list stay here and are returned on confirm, so "a,x" with groups a and b returns
     * "a,x".
     */
    private List selectedGroups;
    private List groups;

    private void addGroupItems(ItemsBuilder itemsBuilder) {
        for (int i = 0; i < groups.size(); i++) {
            String item = (String) groups.get(i);
            // Each name gets its own group in the builder, so every row is drawn as a separate
            // rounded item.
            itemsBuilder.beginGroup();
            CheckableItem itemItem = new CheckableItem(DrawableIds.check_unselected, item, "", false) {
                @Override public void onClick(View view) {
                    // The state read before toggling decides the edit: a row that was checked has
                    // its name removed, one that was unchecked has it added once.
                    boolean checked = isChecked();
                    setChecked(!checked);
                    String nm = itemName.toString();
                    if (selectedGroups == null) selectedGroups = new ArrayList();
                    if (checked) {
                        while (selectedGroups.contains(nm)) selectedGroups.remove(nm);
                    } else {
                        if (!selectedGroups.contains(nm)) selectedGroups.add(nm);
                    }
                }
            };
            // Rows are checked from the parsed argument, which loadGroups fills before refreshList
            // builds them.
            itemItem.setChecked(selectedGroups != null && selectedGroups.contains(item));
            itemsBuilder.add(itemItem);
            itemsBuilder.endGroup();
        }
    }

    private void initViews() {
        groupList = findViewById(ViewIds.searched_label_list);
        groupList.setVisibility(View.GONE);

        emptyView = findViewById(ViewIds.search_empty_view);
        emptyView.setVisibility(View.GONE);
        nothingTipView = findViewById(ViewIds.search_nothing_tip_view);

        findViewById(ViewIds.title_option_3).setVisibility(View.VISIBLE);
        AutoScaleTextView opttext = (AutoScaleTextView) findViewById(ViewIds.title_opttext_3);
        opttext.setVisibility(View.VISIBLE);
        opttext.setTextColor(ResourceUtils.getColor(ColorResources.DZ_WHITE_COLOR));
        // Shows the title option slot whose text initTexts sets to the confirm label.
        findTitleView(ViewIds.title_option).setVisibility(View.VISIBLE);
    }

    private void loadGroups() {
        selectedGroups = new ArrayList<>();
        groups = WdLabelTemplateGroupCache.groupList();
        if (!TextUtils.isEmpty(selectedGroupsArg)) {
            // An empty argument is skipped, since it would split into one empty string that would
            // be added as a selected name.
            String[] arr = selectedGroupsArg.split(",");
            // Java's split drops trailing empty strings, so "a,b," yields two names, but an empty
            // piece in the middle, as in "a,,b", is kept.
            selectedGroups.addAll(Arrays.asList(arr));
        }
    }

    private void refreshList() {
        // A null or empty group list shows only the empty view, leaving the confirm button to
        // return the argument's names unchanged.
        if (groups == null || groups.isEmpty()) {
            groupList.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            return;
        }
        groupList.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);

        ItemsBuilder builder = new ItemsBuilder(ItemMode.RoundedRectangle);
        addGroupItems(builder);
        // The adapter is built once from the current selection; refreshList is called only from
        // onCreate.
        groupList.setAdapter(builder.build());
    }

    private void initTexts() {
        nothingTipView.setText(DzConfig.getString(StringIds.wd_message_no_group_was_found));
        setTitle(ResourceUtils.getString(StringIds.wd_set_label_group));
        setOption(ResourceUtils.getString(StringIds.DzCommon_confirm));
        setOptionTextColor(ResourceUtils.getColor(ColorResources.DZ_DARK_GRAY_COLOR));
     }

    public static void start(Context context, String init, DzActivity.ActivityCallback callback) {
        selectedGroupsArg = init;
        launchActivity(SetLabelGroupActivity.class, context, callback);
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_set_label_group);

        loadGroups();
        initViews();
        initTexts();
        refreshList();
    }

    @Override public void onTitleOptionClick(View view) {
        String result = "";
        // Joins in list order with commas, the same form loadGroups parses, so the result can be
        // passed back to start.
        if (selectedGroups != null && !selectedGroups.isEmpty()) result = TextUtils.join(",", selectedGroups);
        confirm(result);
        finish();
    }
}
