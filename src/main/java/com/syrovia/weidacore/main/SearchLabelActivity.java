/*
 * Searches label templates from the local, remote and online accounts by a typed keyword and lists
 * the matches, with a saved history of submitted keywords shown as tappable tags. onCreate loads
 * the history file and all three template lists first, then wires the views. After that, each text
 * change either restores the history panel or schedules a search. The result list, accurate-search
 * switch, history panel and empty tip are shown and hidden together as the state changes.
 * Submitting a keyword moves it to the front of the history and rewrites the file before
 * searching, and tapping a result opens it in the editor while result rows call back into
 * startSearch and showGenerateOptions.
 */
package com.syrovia.weidacore.main;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ai.parse.TemplateFilter;

import app.group.ui.TemplateListItem;

import app.resources2.ColorResources;
import app.resources2.DrawableIds;
import app.resources2.LayoutRes;
import app.resources2.StringIds;
import app.resources2.ViewIds;

import app.settings.ScanTemplateSettingsActivity;

import com.syrovia.cloud.account.WdAccount;
import com.syrovia.cloud.account.WdAccountConfiguration;
import com.syrovia.cloud.account.WdAccountManager;
import com.syrovia.cloud.label.OpenedLabels;
import com.syrovia.cloud.template.WdLabelTemplate;
import com.syrovia.common.DzArrayList;
import com.syrovia.common.FileUtils;
import com.syrovia.common.StringUtils;
import com.syrovia.view.DzActivity;
import com.syrovia.view.DzListView;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.SwitchButton;
import com.syrovia.view.ViewHandlers;
import com.syrovia.view.alertView.view.AlertView;
import com.syrovia.view.autoScaleTextView.AutoScaleTextView;
import com.syrovia.view.dialog.AlertListDialog;
import com.syrovia.view.ios.IOSImageView;
import com.syrovia.view.ios.IOSTextView;
import com.syrovia.view.menu.MenuAdapter;
import com.syrovia.weidabase.view.FlowLayout;
import com.syrovia.weidabase.view.MyEditTextView;
import com.syrovia.weidacore.base.MyActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import app.storage.AppPaths;

public class SearchLabelActivity extends MyActivity {
    /**
     * Stored under AppPaths.ROOT_DIR; holds a header token followed by the keywords, joined by the
     * separator.
     */
    private final String historyFileName = "SearchHistory.bin";

    /**
     * Used only when loading; saveSearchHistory writes ';' literally, so the two must stay the
     * same character.
     */
    private final String separator = ";";
    /**
     * Static, so start sets it before the activity exists and every instance reads it; the most
     * recent start call decides whether opening a result also closes this screen.
     */
    private static boolean finishOnOpen = false;

    /**
     * Submitted keywords, most recent first; onSearchSubmit compares new input against index 0.
     */
    private List searchHistory = new ArrayList();
    /**
     * Filled by loadData and searched by startSearch; remoteTemplates stays empty unless a remote
     * login is active.
     */
    private List localTemplates = new ArrayList();
    private List remoteTemplates = new ArrayList();
    /**
     * Final because the online traversal callback appends into this same list instead of replacing
     * it.
     */
    private final List onlineTemplates = new ArrayList();
    MenuAdapter labelAdapter;
    DzListView searchedLabelList;
    private MyEditTextView searchView;
    private LinearLayout accurateLayout;
    private LinearLayout historyView;
    private LinearLayout historyTitleLayout;
    private IOSTextView historyTitleText;
    private FlowLayout flowLayout;
    private LinearLayout emptyView;
    private TextView nothingTipView;
    private AutoScaleTextView accurateTipView;
    /**
     * Copied from the switch on each toggle and read only when startSearch builds its filter, so
     * toggling alone does not rerun a search.
     */
    private boolean accurateSearch = false;

    /**
     * Finds which account a template file belongs to from its path: the first segment that is
     * exactly "Local", "Online" or "Remote" wins, so "/x/Remote/Local/a" gives "Remote". An empty
     * path or a path with no such segment gives null, and startSearch passes the result to
     * shownLoginAccountForDirePath.
     */
    private String sourceOfPath(String path) {
        if (StringUtils.isEmpty(path)) {
            return null;
        } else {
            String[] parts = path.split("/");
            String[] partArray = parts;
            int count = parts.length;

            for (int index = 0; index < count; ++index) {
                String part = partArray[index];
                if (StringUtils.equalsNullable(part, "Local")) {
                    return "Local";
                }

                if (StringUtils.equalsNullable(part, "Online")) {
                    return "Online";
                }

                if (StringUtils.equalsNullable(part, "Remote")) {
                    return "Remote";
                }
            }

            return null;
        }
    }

    /**
     * Loads everything the views need before they are built: the keyword history and the three
     * template lists that startSearch filters.
     */
    private void loadData() {
        String path = AppPaths.ROOT_DIR + historyFileName;
        if (FileUtils.isExistingFile(path)) {
            String historyText = FileUtils.readFileText(path);
            // The first token is the "content" header written by saveSearchHistory, so a file
            // holding "content;a;b" yields a and b, and a file with only the header adds nothing.
            String[] histories = StringUtils.splitByAny(historyText, separator);
            if (histories != null && histories.length > 1) {
                this.searchHistory.addAll(Arrays.asList(histories).subList(1, histories.length));
            }
        }

        this.localTemplates = WdAccountConfiguration.getWdLocalAccount().shownLabelTemplateList();
        if (WdAccountManager.isRemoteLogin()) {
            this.remoteTemplates = WdAccountConfiguration.getWdRemoteAccount().shownLabelTemplateList();
        }

        // Only templates for the current language are gathered; a null batch from the traversal is
        // skipped.
        WdAccountConfiguration.getWdOnlineAccount().traverseLabelTemplateListOnlyCurrentLanguage(true, (account, templates) -> {
            if (templates == null) {
                return;
            }
            this.onlineTemplates.addAll(templates);
        });
    }

    private void initViews() {
        this.searchView = this.findViewById(ViewIds.civ_search_view);
        this.searchView.setLeftIcon(ResourceUtils.getDrawable(DrawableIds.nav_search), ResourceUtils.getColor(ColorResources.DZ_DARK_GRAY_COLOR));
        this.searchView.setBgDrawable(ResourceUtils.getDrawable(DrawableIds.round_corner_border_search));
        // Blank input switches back to the history view and rebuilds the tags; any other text
        // schedules a search, so results follow each edit.
        this.searchView.setContentChangedListener(() -> {
            if (StringUtils.isBlank(this.searchView.getInputText())) {
                this.searchedLabelList.setVisibility(View.GONE);
                this.accurateLayout.setVisibility(View.VISIBLE);
                this.historyView.setVisibility(View.VISIBLE);
                this.emptyView.setVisibility(View.GONE);
                this.refreshHistoryTags();
            } else {
                this.startSearch();
            }

        });
        // The keyboard's search key records the keyword in history, which plain typing does not.
        this.searchView.setSoftSearchButtonClickListener(() -> {
            this.onSearchSubmit();
        });
        this.searchView.setEditTextOnClickListener((view) -> {
            this.showHistory();
        });
        this.searchedLabelList = this.findViewById(ViewIds.searched_label_list);
        this.searchedLabelList.setVisibility(View.GONE);
        this.flowLayout = this.findViewById(ViewIds.flowlayout);
        this.accurateLayout = this.findViewById(ViewIds.layout_search_label_accurate);
        this.accurateLayout.setVisibility(View.VISIBLE);
        SwitchButton accurateSwitch = this.findViewById(ViewIds.sb_search_label_accurate);
        accurateSwitch.setColors(ResourceUtils.getColor(ColorResources.DZ_BASE_COLOR), ResourceUtils.getColor(ColorResources.DZ_BACKGROUND_COLOR));
        accurateSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            this.accurateSearch = isChecked;
        });
        this.accurateTipView = this.findViewById(ViewIds.tv_search_label_accurate);
        this.historyView = this.findViewById(ViewIds.search_history_view);
        this.historyView.setVisibility(View.VISIBLE);
        this.historyTitleLayout = this.findViewById(ViewIds.search_history_title);
        this.historyTitleText = this.findViewById(ViewIds.tv_search_history);
        this.emptyView = this.findViewById(ViewIds.search_empty_view);
        this.emptyView.setVisibility(View.GONE);
        this.nothingTipView = this.findViewById(ViewIds.search_nothing_tip_view);
        IOSImageView deleteImg = this.findViewById(ViewIds.img_delete);
        deleteImg.setOnClickListener((v) -> {
            // Action sheet whose only other button is at index 0; choosing it empties the history,
            // rewrites the file to just the header and clears the tags, while cancel changes
            // nothing.
            AlertView alertView = new AlertView(ResourceUtils.getString(StringIds.wd_tip_operation_cannot_resumed), null, ResourceUtils.getString(StringIds.DzCommon_cancel), new String[]{ResourceUtils.getString(StringIds.wd_tip_clear_search_history)}, null, this, AlertView.Style.ActionSheet, (o1, position) -> {
                if (position == 0) {
                    this.searchHistory = new ArrayList();
                    this.saveSearchHistory();
                    this.refreshHistoryTags();
                }
            });
            alertView.setOnDismissListener((o) -> {
            }).show();
        });
        // Focusing the box runs its click listener (showHistory), which reads the views found above.
        this.searchView.showInput();
    }

    /**
     * Brings the accurate switch and history back over the results; the empty tip is left as it
     * was.
     */
    private void showHistory() {
        this.searchedLabelList.setVisibility(View.GONE);
        this.accurateLayout.setVisibility(View.VISIBLE);
        this.historyView.setVisibility(View.VISIBLE);
        this.refreshHistoryTags();
    }

    private void applyTexts() {
        // Uses the resource-id overload of setText, while the other three resolve the string
        // first.
        this.nothingTipView.setText(StringIds.wd_message_no_matching_template_was_found);
        this.accurateTipView.setText(ResourceUtils.getString(StringIds.wd_message_accurate_query_tip));
        this.historyTitleText.setText(ResourceUtils.getString(StringIds.wd_searched_records));
        this.searchView.setHint(ResourceUtils.getString(StringIds.wd_search_template));
    }

    /**
     * Row taps open the editor unless the tapped view is a row's share, upload or delete control,
     * whose ids are ignored here. Before opening, the file is recorded as opened and the screen
     * falls back to the history view, so that view is what remains behind the editor.
     */
    protected AdapterView.OnItemClickListener itemClickListener = (parent, view, position, id) -> {
        TemplateListItem item = (TemplateListItem) parent.getItemAtPosition(position);
        String filePath = item.getFilePath();
        long resID = view.getId();
        if (resID != (long)ViewIds.item_label_share && resID != (long)ViewIds.item_label_upload && resID != (long)ViewIds.item_label_delete) {
            OpenedLabels.onLabelOpened(filePath);
            this.showHistory();
            EditorActivity.startEditorForSelect(this, filePath);
            if (finishOnOpen) {
                this.finish();
            }
        }
    };

    private void saveSearchHistory() {
        // The leading "content" token is a header; loading skips the first entry.
        StringBuilder builder = new StringBuilder("content");
        // For history [a, b] this writes "content;a;b", which loadData splits back into a and b;
        // an empty history writes only "content".
        Iterator iterator = this.searchHistory.iterator();

        while (iterator.hasNext()) {
            String s = (String) iterator.next();
            builder.append(";").append(s);
        }

        String path = AppPaths.ROOT_DIR + historyFileName;
        FileUtils.saveFileText(path, builder.toString());
    }

    /**
     * Package-private so result rows can rerun it. The work is posted 100 ms later on the main
     * thread and reads the box's text when it runs, not when it was posted, so every pending run
     * searches the latest keyword.
     */
    final void startSearch() {
        ViewHandlers.getMainHandler().postDelayed(() -> {
            String keyword = this.searchView.getInputText();
            // The accurate flag is captured here; the same output list is passed to the local,
            // remote and online filters in that order.
            TemplateFilter filter = new TemplateFilter(keyword, this.accurateSearch);
            DzArrayList list = new DzArrayList();
            filter.filterTemplates(this.localTemplates, list);
            filter.filterTemplates(this.remoteTemplates, list);
            filter.filterTemplates(this.onlineTemplates, list);
            if (!list.isEmpty()) {
                this.searchedLabelList.setVisibility(View.VISIBLE);
                this.accurateLayout.setVisibility(View.GONE);
                this.historyView.setVisibility(View.GONE);
                this.emptyView.setVisibility(View.GONE);
                List items = new ArrayList();
                // Iterates over a copy of the match list.
                Iterator iterator = (new DzArrayList(list)).iterator();

                while (iterator.hasNext()) {
                    WdLabelTemplate template = (WdLabelTemplate) iterator.next();
                    String path = template.filePath();
                    String label = this.sourceOfPath(path);
                    // Only templates whose file exists on disk become rows; if none do, the result
                    // list is shown with no rows and the empty tip stays hidden.
                    if (FileUtils.isExistingFile(path)) {
                        // The owning account comes from the path segment found by sourceOfPath,
                        // which may be null.
                        SearchLabelItem searchItem = new SearchLabelItem(this, this, path, WdAccountManager.shownLoginAccountForDirePath(label), false, false, true);
                        items.add(searchItem);
                    }
                }
                this.labelAdapter.setItems(items);
                this.searchedLabelList.refreshList();
            } else {
                this.searchedLabelList.setVisibility(View.GONE);
                this.historyView.setVisibility(View.GONE);
                this.accurateLayout.setVisibility(View.GONE);
                this.emptyView.setVisibility(View.VISIBLE);
            }

        }, 100);
    }

    /**
     * Opens the multi-template picker for the given account and template. When the picker returns
     * non-null data, it is read as a Map holding the chosen "templateID", and the settings screen
     * opens for the original template path with that id and the given scan type; null data does
     * nothing.
     */
    private void openScanToSelect(WdAccount wdAccount, WdLabelTemplate template, final String scanType) {
        String templatePath = template.filePath();
        String templateId = template.filePath();
        ScanToSelectTemplateActivity.start(this, templateId, templatePath, wdAccount, new DzActivity.ActivityCallback() {
            @Override
            public void onOk(Activity activity, Object data) {
                if (data != null) {
                    Map map = (Map) data;
                    String id = (String) map.get("templateID");
                    ScanTemplateSettingsActivity.start(SearchLabelActivity.this, templatePath, id, scanType, null);
                }
            }
        });
    }

    /**
     * Stores the finish flag statically before launching, since the launch call passes only the
     * class, context and callback.
     */
    public static void start(Context context, boolean f, DzActivity.ActivityCallback callback) {
        finishOnOpen = f;
        DzActivity.launchActivity(SearchLabelActivity.class, context, callback);
    }

    /**
     * Offers two choices for a template from a result row: index 0 opens the settings screen
     * directly with the template's own id and type "1", and any other index goes through
     * openScanToSelect with type "2".
     */
    final void showGenerateOptions(WdAccount wdAccount, WdLabelTemplate template) {
        List itemNames = new ArrayList();
        itemNames.add("使用单张模板生成二维码");
        itemNames.add("选择多张模板生成二维码");
        AlertListDialog dialog = new AlertListDialog(null, itemNames, ResourceUtils.getColor(ColorResources.DZ_SYSTEM_ACTION_COLOR), i ->  {
            if(i == 0) {
                ScanTemplateSettingsActivity.start(this,template.filePath(),template.templateID,"1", null);
            } else {
                openScanToSelect(wdAccount, template, "2");
            }
        });
        dialog.show(getSupportFragmentManager(), "AlertListDialog");
    }

    /**
     * Rebuilds the history tags from scratch: old tags are removed, then one single-line text view
     * per entry, capped at 10 ems, is added in history order, and the title row is hidden when
     * history is empty.
     */
    private void refreshHistoryTags() {
        // The margins are raw pixels, not dp.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(36, 24, 36, 24);
        if (this.flowLayout != null) {
            this.flowLayout.removeAllViews();
        }

        int i;
        if (!this.searchHistory.isEmpty()) {
            this.historyTitleLayout.setVisibility(View.VISIBLE);

            for (i = 0; i < this.searchHistory.size(); ++i) {
                String tagString = (String) this.searchHistory.get(i);
                TextView tag = new TextView(this);
                tag.setText(tagString);
                tag.setMaxEms(10);
                tag.setTextSize(13.0F);
                tag.setTextColor(ResourceUtils.getColor(ColorResources.DZ_DARK_GRAY_COLOR));
                tag.setSingleLine();
                tag.setBackgroundResource(DrawableIds.round_corner_border_search_item2);
                tag.setLayoutParams(layoutParams);
                // Tapping a tag puts its keyword back into the search box; each tag keeps its own
                // keyword because tagString is a fresh local on every loop pass.
                tag.setOnClickListener((v) -> {
                    this.searchView.setInputText(tagString);
                });
                this.flowLayout.addView(tag, layoutParams);
            }

        } else {
            this.historyTitleLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Records a non-blank keyword in history, saves it and runs the search; blank input does
     * nothing.
     */
    public void onSearchSubmit() {
        String keyword = this.searchView.getInputText();
        if (StringUtils.isBlank(keyword)) {
            return;
        }

        if (!this.searchHistory.isEmpty()) {
            // A keyword already at the front leaves history untouched. Otherwise an earlier copy
            // is removed and the keyword goes to index 0. If more than 15 entries remain, the one
            // at index 15 is dropped first, so 16 entries plus a new keyword drop index 15 and end
            // at 16 again.
            if (!StringUtils.equalsNullable(keyword, (CharSequence) this.searchHistory.get(0))) {
                this.searchHistory.remove(keyword);
                if (this.searchHistory.size() > 15) {
                    this.searchHistory.remove(15);
                }

                this.searchHistory.add(0, keyword);
            }
        } else {
            this.searchHistory.add(0, keyword);
        }

        this.saveSearchHistory();
        this.startSearch();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // loadData runs before initViews because focusing the box in initViews rebuilds the
        // history tags from searchHistory; the adapter and click listener are attached last.
        super.onCreate(savedInstanceState);
        this.setContentView(LayoutRes.activity_search_label);
        this.loadData();
        this.initViews();
        this.applyTexts();
        this.refreshHistoryTags();
        this.labelAdapter = new MenuAdapter();
        this.searchedLabelList.setAdapter(this.labelAdapter);
        this.searchedLabelList.setOnItemClickListener(this.itemClickListener);
    }
}
