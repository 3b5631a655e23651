/*
 * Shows a searchable list of label templates for the account logged in under the Photo folder, and
 * returns the tapped template's result to the caller. onCreate resolves the account and asks it
 * for its template list. Its callback copies the cached list into templateList and posts a refresh
 * to the UI handler. Text changes, search actions, resume, data refresh and label reloads each
 * rerun refreshTemplateList. That method filters templateList through TemplateFilter and rebuilds
 * the adapter from templates whose files exist on disk. Tapping a row sets the result and finishes
 * the activity.
 */
package com.syrovia.weidacore.main;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrovia.cloud.ApiResult;
import com.syrovia.cloud.account.WdAccount;
import com.syrovia.cloud.account.WdAccountManager;
import com.syrovia.cloud.template.WdLabelTemplate;
import com.syrovia.cloud.template.WdLabelTemplateCache;
import com.syrovia.common.DzArrayList;
import com.syrovia.common.FileUtils;
import com.syrovia.common.LengthValue;
import com.syrovia.common.StringUtils;
import com.syrovia.view.DzActivity;
import com.syrovia.view.DzListView;
import com.syrovia.view.DzSoftInput;
import com.syrovia.view.ViewHandlers;
import com.syrovia.view.menu.ItemsAdapter;
import com.syrovia.weidacore.base.MyActivity;

import res.Layouts;
import res.Strings;
import app.resources2.ViewIds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import items.LabelTemplateItem;

public class SelectPhotoActivity extends MyActivity {
    private EditText searchEditText;
    private DzListView searchedLabelList;
    private LinearLayout emptyView;
    private TextView nothingTipView;
    private ItemsAdapter adapter;
    /**
     * Folder name used twice: to look up the shown login account, and to build the cache path
     * ROOT_DIR + "Photo", then the user ID.
     */
    private final String dirName = "Photo";

    private WdAccount account;
    /**
     * Raw list of WdLabelTemplate objects, replaced as a whole by the download callback and only
     * read elsewhere; it starts empty, so a refresh before the download finishes shows the empty
     * view.
     */
    private List templateList = new ArrayList<>();

    /**
     * Repeats the request made in loadTemplates with the same false flag, this time without a
     * result listener.
     */
    private void downloadTemplateList() {
        if (account == null) {
            return;
        }
        account.downloadLabelTemplateList(false);
    }

    private void loadTemplates() {
        // With no account, or an account without accountInfo, nothing is requested and
        // templateList stays empty.
        account = WdAccountManager.shownLoginAccountForDirePath(dirName);
        if (account == null || account.accountInfo == null) {
            return;
        }

        account.downloadLabelTemplateList(false, new WdAccount.OnDownloadLabelTemplateListListener() {
            @Override
            public void onResult() {
                // Each path segment is given a trailing separator by appendSeparator, so the cache
                // is looked up per user inside the Photo folder; a null result or null items
                // leaves templateList unchanged.
                ApiResult.VersionItems items = WdLabelTemplateCache.templateListCacheForDirePath(FileUtils.appendSeparator(FileUtils.appendSeparator(app.storage.AppPaths.ROOT_DIR + dirName) + account.accountInfo.userID));
                if (items != null && items.items != null) {
                    templateList = items.items;
                    // The refresh touches views, so it is posted through ViewHandlers rather than
                    // run inside the download callback.
                    ViewHandlers.get().post(new Runnable() {
                        @Override
                        public void run() {
                            refreshTemplateList();
                        }
                    });
                }
            }
        });
    }

    private void initEditorActionListener() {
        searchEditText.setOnEditorActionListener((v, actionId, event) ->
                onEditorAction(v, actionId, event));
    }

    private void initViews() {
        searchEditText = (EditText) findViewById(ViewIds.edit_search);
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke schedules its own refresh 100 ms later and earlier ones stay
                // queued, so fast typing runs several refreshes, each reading the text current
                // when it runs.
                ViewHandlers.get().postDelayed(() -> refreshList(), 100);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }

            private void refreshList() {
                refreshTemplateList();
            }
        });


        searchEditText.setOnClickListener(v -> onSearchEditClick(v));

        searchedLabelList = (DzListView) findViewById(ViewIds.searched_label_list);
        searchedLabelList.setVisibility(View.GONE);

        emptyView = (LinearLayout) findViewById(ViewIds.search_empty_view);
        emptyView.setVisibility(View.GONE);

        nothingTipView = (TextView) findViewById(ViewIds.search_nothing_tip_view);
    }

    /**
     * Returns true for every action, so the editor consumes them all; only IME_ACTION_SEARCH
     * triggers a search.
     */
    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            onSearchClick(v);
        }
        return true;
    }

    private void onSearchEditClick(View v) {
        DzSoftInput.showSoftInput(searchEditText);
    }

    protected AdapterView.OnItemClickListener itemClickListener = (parent, v, position, id) ->
            onItemClick(parent, v, position, id);

    /**
     * Rows hold the LabelTemplateItem objects built in refreshTemplateList; the chosen item's
     * result is handed to setResultData before the activity closes.
     */
    private void onItemClick(AdapterView foreach, View v, int position, long id) {
        LabelTemplateItem item = (LabelTemplateItem) foreach.getItemAtPosition(position);
        setResultData(item.getResult());
        finish();
    }

    private void showNoMatchTip() {
        nothingTipView.setText(Strings.wd_message_no_matching_template_was_found);
    }

    public static void start(Context context, final DzActivity.ResultCallback callback) {
        DzActivity.launch(SelectPhotoActivity.class, context, callback);
    }

    /**
     * 刷新模板搜索列表
     */
    private void refreshTemplateList() {
        // Empty text shows all of templateList; otherwise TemplateFilter appends matches to this
        // fresh list, and input "shoe 40" keeps only templates matching both "shoe" and "40".
        List matchedTemplates = new DzArrayList<>();
        final String keyword = searchEditText.getText().toString();
        if (StringUtils.isEmpty(keyword)) {
            matchedTemplates = templateList;
        } else {
            TemplateFilter tf = new TemplateFilter(keyword, false);
            tf.filter(templateList, matchedTemplates);
        }
        if (!matchedTemplates.isEmpty()) {
            searchedLabelList.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);

            List<LabelTemplateItem> data = new ArrayList<>();
            // Templates whose file is missing on disk are dropped here, so the list can show fewer
            // rows than matchedTemplates, or none while emptyView stays hidden.
            for (Object i : new DzArrayList(matchedTemplates)) {
                WdLabelTemplate wdLabelTemplate = (WdLabelTemplate) i;
                String templatePath = wdLabelTemplate.filePath();
                if (FileUtils.isExistingFile(templatePath)) {
                    LabelTemplateItem item = new LabelTemplateItem(this, templatePath, account, false, false, false);
                    data.add(item);
                }
            }
            adapter.setItems(data);
            searchedLabelList.refresh();
        } else {
            searchedLabelList.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Splits a query into keywords and keeps templates that match every keyword, by name,
     * optionally by content tag, or by a size equal to the template's width or height.
     */
    public static class TemplateFilter {
        private final DzArrayList keywords = new DzArrayList();
        private final boolean contentMatch;

        public TemplateFilter(String keyword, boolean contentMatch) {
            this.contentMatch = contentMatch;

            // Splitting on space, tab, CR and LF and skipping empty pieces turns "a  b" into two
            // keywords; a null split or whitespace-only text leaves none, and filter then appends
            // nothing.
            String[] list = StringUtils.splitByAny(keyword, " \t\r\n");
            if (list == null) {
                return;
            }
            for (String s : list) {
                if (!TextUtils.isEmpty(s)) {
                    keywords.add(s);
                }
            }
        }

        // 提取<content>标签的内容
        private Map extractContentTags(String xml) {
            // The map serves as a set, each tag text mapped to itself. The scan finds "<content>",
            // takes the text from 9 characters on (the opening tag's length) up to the next
            // "</content>", and resumes from that closing tag;
            // "<content>A</content><content>B</content>" yields A and B.
            Map tagSet = new HashMap();
            if (StringUtils.isEmpty(xml)) {
                return tagSet;
            }
            int begin = 0;
            while (begin >= 0) {
                begin = xml.indexOf("<content>", begin);
                if (begin < 0) {
                    break;
                }
                int end = xml.indexOf("</content>", begin);
                String tag = xml.substring(begin + 9, end);
                tagSet.put(tag, tag);
                begin = end;
            }
            return tagSet;
        }

        private boolean matchesKeyword(String keyword, WdLabelTemplate wdLabelTemplate) {
            if (TextUtils.isEmpty(keyword) || wdLabelTemplate == null) {
                return false;
            }
            // The name is checked first, as a substring match on the display name.
            if (StringUtils.contains(wdLabelTemplate.displayTemplateName(), keyword)) {
                return true;
            }
            // Content matching reads and parses the template file on every call;
            // refreshTemplateList passes false, so it is off there.
            if (contentMatch) {
                Map tags = extractContentTags(FileUtils.readFileText(wdLabelTemplate.filePath()));
                if (tags.containsKey(keyword)) {

                    return true;
                }
            }
            // Finally the keyword is parsed as a length: "40" matches a template 40 wide or 40
            // high only when the parsed value equals the float dimension exactly. Any exception is
            // printed and counts as no match.
            try {
                float mHeight = (float) wdLabelTemplate.templateHeight;
                float mWidth = (float) wdLabelTemplate.templateWidth;
                LengthValue size = LengthValue.parse(keyword);
                if (size != null && (size.value == mHeight || size.value == mWidth)) {
                    return true;
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
            return false;
        }

        /**
         * All keywords must match; checking stops at the first keyword that fails.
         */
        private boolean matchesAllKeywords(WdLabelTemplate wdLabelTemplate) {
            if (wdLabelTemplate == null) {
                return false;
            }
            Iterator iter = keywords.iterator();
            String keyword;
            while (iter.hasNext()) {
                keyword = (String) iter.next();
                if (!matchesKeyword(keyword, wdLabelTemplate))
                    return false;
            }
            return true;
        }

        /**
         * Appends matches to result without clearing it; null templates or an empty keyword list
         * append nothing.
         */
        public void filter(List templates, List result) {
            if (templates == null) {
                return;
            }
            if (keywords.isEmpty()) {
                return;
            }
            DzArrayList newResult = new DzArrayList();
            // Iterates over a copy of the input list; null entries are skipped.
            templates = new ArrayList(templates);
            for (Object i : templates) {
                WdLabelTemplate wdLabelTemplate = (WdLabelTemplate) i;
                if (wdLabelTemplate == null) {
                    continue;
                }
                if (matchesAllKeywords(wdLabelTemplate)) {
                    newResult.add(wdLabelTemplate);
                }
            }
            // Matches are collected first and then added to result in one call, keeping input
            // order.
            result.addAll(newResult);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Layouts.activity_select_photo_label);
        // The download starts before the views are bound; the refresh it triggers is posted to the
        // handler rather than run inside the callback.
        loadTemplates();
        initViews();
        showNoMatchTip();
        initEditorActionListener();
        // The adapter is created here; refreshTemplateList calls setItems on it.
        searchedLabelList.setAdapter(adapter = new ItemsAdapter());
        searchedLabelList.setOnItemClickListener(itemClickListener);
        // downloadTemplateList does nothing when account stays null because no login was found for
        // the Photo folder.
        downloadTemplateList();
    }

    /**
     * 简单的把EditText中的内容清空。
     */
    public void onEditClearClick(View v) {
        searchEditText.setText("");
        // 把输入法收起来。
        DzSoftInput.hideSoftInput(this);
        // With the text now empty, the refresh shows the whole templateList.
        refreshTemplateList();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 更新界面显示。
        refreshTemplateList();
    }

    /**
     * 搜索按钮点击。
     */
    public void onSearchClick(View v) {
        // 把输入法收起来。
        DzSoftInput.hideSoftInput(this);
        String keywordStr = searchEditText.getText().toString();
        // Blank text returns without refreshing; the text watcher has already scheduled a refresh
        // for the edit itself.
        if (StringUtils.isBlank(keywordStr)) {
            return;
        }

        // 更新界面显示。
        refreshTemplateList();
    }

    @Override
    public void onDataRefresh() {
        // 更新界面显示。
        refreshTemplateList();
    }

    @Override
    public void onLabelsReloaded() {
        super.onLabelsReloaded();

        // 更新界面显示。
        refreshTemplateList();
    }


}
