/*
 * Shows a searchable list of the signed-in account's Cable label templates and opens the print
 * screen for the one tapped. onCreate starts the template download, sets up the search box and
 * list, and gives the list an ItemsAdapter; the download callback stores the cached template list
 * in templates. Text edits, search and clear actions, data changes and the download result all
 * call scheduleRefresh, which runs refreshResults after a 100 ms delay. refreshResults filters
 * templates with CableTemplateFilter, wraps each template whose file exists in a CableLabelItem,
 * and switches between the list and the empty view. CableLabelItem reads resultList and calls
 * scheduleRefresh from its own callbacks.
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
import com.syrovia.common.DzSize;
import com.syrovia.common.FileUtils;
import com.syrovia.common.StringUtils;
import com.syrovia.common.ToastUtils;
import com.syrovia.view.DzActivity;
import com.syrovia.view.DzListView;
import com.syrovia.view.DzSoftInput;
import com.syrovia.view.ViewHandlers;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.menu.ItemsAdapter;
import com.syrovia.weidacore.base.MyActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import labels.LabelItem;
import res.R;

public class SelectCableActivity extends MyActivity {
    // 标准匹配分隔符。
    private static final String MATCH_DELIMETERS = " \t\r\n";
    private EditText searchEdit;
    /**
     * Package-private because CableLabelItem checks its visibility and redraws it from its load
     * callbacks.
     */
    DzListView resultList;
    private LinearLayout emptyView;
    private TextView nothingTipView;
    /**
     * Selects both the login account to use and the directory under the app root whose cached
     * template list is read.
     */
    private final String labelType = "Cable";
    private WdAccount account;
    /**
     * Raw list of WdLabelTemplate that is empty until a download result arrives, so searches made
     * before then show the empty view; it is replaced whole rather than edited.
     */
    private List templates = new ArrayList();
    private ItemsAdapter adapter;

    /**
     * 方法描述：加载模版
     */
    private void loadTemplates() {
        // With no account or no account info the method returns here and templates stays empty, so
        // every refresh shows the empty view.
        account = WdAccountManager.shownLoginAccountForDirePath(labelType);
        if (account == null || account.accountInfo == null) {
            return;
        }
        // The callback does not inspect a status; it reads the list from the local cache directory
        // built from the root path, label type and user ID, and a null cache or null items leave
        // templates unchanged.
        account.downloadLabelTemplateList(false, new WdAccount.OnDownloadLabelTemplateListListener() {

            @Override
            public void onResult() {
                ApiResult.VersionItems itemsResult =
                        WdLabelTemplateCache.templateListCacheForDirePath(FileUtils.appendSeparator(FileUtils.appendSeparator(app.storage.AppPaths.ROOT_DIR + labelType) + account.accountInfo.userID));
                if (itemsResult != null && itemsResult.items != null) {
                    templates = itemsResult.items;
                    // The refresh is posted to the ViewHandlers handler rather than run inside the
                    // download callback.
                    ViewHandlers.getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            scheduleRefresh();
                        }
                    });
                }
            }
        });
    }

    /**
     * 方法描述：绑定事件
     */
    private void bindEditorAction() {
        searchEdit.setOnEditorActionListener((v, actionId, event) -> onEditorAction(v, actionId, event));
    }

    private void initViews() {
        // 编辑框。
        searchEdit = findViewById(R.id.edit_search);
        // Each edit schedules a refresh, so the list follows typing without a search action.
        searchEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                scheduleRefresh();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        searchEdit.setOnClickListener(v -> onSearchBoxClick(v));

        resultList = findViewById(R.id.searched_label_list);
        resultList.setVisibility(View.GONE);
        emptyView = findViewById(R.id.search_empty_view);
        emptyView.setVisibility(View.GONE);
        nothingTipView = findViewById(R.id.search_nothing_tip_view);
    }

    /**
     * 方法描述：回车按键触发的事件
     */
    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the IME search action is handled, but true is returned for every action, so the
        // editor treats all of them as consumed.
        switch (actionId) {
            case EditorInfo.IME_ACTION_SEARCH:
                onSearchClick(v);
                break;
        }
        return true;
    }

    private void onSearchBoxClick(View view) {
        DzSoftInput.showKeyboard(searchEdit);
    }

    private void onItemClicked(AdapterView parent, View view, int position, long id) {
        // Rows are the CableLabelItem objects that refreshResults gives the adapter, so the cast
        // to LabelItem holds.
        LabelItem labelItem = (LabelItem) parent.getItemAtPosition(position);
        String displayName = labelItem.getDisplayName();

        // Only the display name is passed, as the second argument, with the other arguments null;
        // finish then closes this screen so it is not left under the print screen.
        PrintCableActivity.launch(this, displayName, null, null);
        finish();
    }

    protected AdapterView.OnItemClickListener itemClickListener = (parent, view, position, id) -> onItemClicked(parent, view, position, id);

    private void refreshResults() {
        List result = new DzArrayList();
        // Example: an empty box shows every template, while "40 red" keeps only templates that
        // match both keywords.
        String key = searchEdit.getText().toString();
        if (StringUtils.isEmpty(key)) {
            // result then refers to the templates list itself; the loop below reads from a new
            // DzArrayList built from it.
            result = templates;
        } else {
            // Passing false turns off content-tag matching, so only names and sizes are compared
            // here.
            CableTemplateFilter aliLabelTemplateFilter = new CableTemplateFilter(key, false);
            aliLabelTemplateFilter.filterInto(templates, result);
        }

        // A key holding only delimiters yields no keywords, so filterInto adds nothing and the
        // empty view is shown. Visibility depends on the filtered templates rather than on items,
        // so if none of them has a file on disk the list is shown with no rows.
        if (!result.isEmpty()) {
            resultList.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            List items = new ArrayList();
            for (WdLabelTemplate lt : new DzArrayList<WdLabelTemplate>(result)) {
                String filePath = lt.filePath();
                // Templates with no local file get no row.
                if (FileUtils.isExistingFile(filePath)) {
                    CableLabelItem li = new CableLabelItem(SelectCableActivity.this, SelectCableActivity.this, filePath, account, false, false, false);
                    items.add(li);
                }
            }
            // The adapter gets a new list on each refresh, and notifyDataChanged redraws the list
            // from it.
            adapter.setItems(items);
            resultList.notifyDataChanged();
        } else {
            resultList.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    private void showNoMatchTip() {
        nothingTipView.setText(R.string.wd_message_no_matching_template_was_found);
    }

    public static void start(Context context, DzActivity.RequestCallback requestCallback) {
        launch(SelectCableActivity.class, context, requestCallback);
    }

    final void scheduleRefresh() {
        // Every text change and data change posts another delayed refresh; with no
        // cancelling, bursts of events each run refreshResults roughly 100 ms later.
        ViewHandlers.getHandler().postDelayed(new Runnable() {

            @Override
            public void run() {
                refreshResults();
            }
        }, 100);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_cable_label);


        // Loading starts before initViews and the adapter exist; refreshResults reads searchEdit
        // and adapter, so it relies on both being set before the delayed refresh runs.
        loadTemplates();

        initViews();
        showNoMatchTip();
        bindEditorAction();

        resultList.setAdapter(adapter = new ItemsAdapter());
        resultList.setOnItemClickListener(itemClickListener);
        ToastUtils.show(ResourceUtils.getString(R.string.wd_main_type_cable_select_label));
    }

    /**
     * setText also fires the text watcher, so this adds a second scheduled refresh; with an empty
     * key it shows the full list.
     */
    public void onEditClearClick(View v) {
        searchEdit.setText("");
        DzSoftInput.hideKeyboard(this);
        scheduleRefresh();
    }

    public void onSearchClick(View v) {
        DzSoftInput.hideKeyboard(this);
        // A blank box only hides the keyboard; the text watcher has already scheduled refreshes
        // for whatever was typed.
        if (StringUtils.isBlank(searchEdit.getText().toString())) {
            return;
        }
        scheduleRefresh();
    }

    @Override
    public void onDataChanged() {
        scheduleRefresh();
    }

    @Override
    public void onRefresh() {
        // The base refresh runs first, then the list is rebuilt from templates.
        super.onRefresh();
        scheduleRefresh();
    }

    /**
     * Splits the search text into keywords and keeps a template only when every keyword matches
     * its name, a content tag or a size.
     */
    public static class CableTemplateFilter {
        private final DzArrayList keywords;
        private final boolean useContentTags;

        public CableTemplateFilter(String filterStr, boolean searchInfo) {
            keywords = new DzArrayList<String>();
            useContentTags = searchInfo;
            // A null split result leaves keywords empty, and filterInto then adds nothing.
            String[] strs = StringUtils.splitByAny(filterStr, MATCH_DELIMETERS);
            if (strs == null)
                return;
            for (String keyword : strs)
                if (!TextUtils.isEmpty(keyword))
                    keywords.add(keyword);
        }

        /**
         * Collects the text between each <content> and the next </content> in the file text it is
         * given, as map keys; for example "<content>A</content><content>B</content>" gives keys A
         * and B. Text that StringUtils.isEmpty accepts gives an empty map.
         */
        private Map parseContentTags(String aliFilePath) {
            Map tags = new HashMap();
            if (StringUtils.isEmpty(aliFilePath))
                return tags;

            String TAG_BEGIN = "<content>";
            String TAG_END = "</content>";

            int start = 0;
            int pos1 = 0;
            while (start >= 0) {
                pos1 = aliFilePath.indexOf(TAG_BEGIN, start);
                if (pos1 < 0)
                    break;
                int pos2 = aliFilePath.indexOf(TAG_END, pos1);
                String tag = aliFilePath.substring(pos1 + TAG_BEGIN.length(), pos2);
                tags.put(tag, tag);
                // The next search starts at the end tag just found, so tags are gathered in order
                // without rescanning earlier text.
                start = pos2;
            }
            return tags;
        }

        /**
         * Tries the display name first, then content tags when they are enabled, then size; the
         * first hit wins.
         */
        private boolean matchesKeyword(String keyword, WdLabelTemplate lt) {
            if (TextUtils.isEmpty(keyword) || lt == null)
                return false;

            if (StringUtils.equalsLoose(lt.displayTemplateName(), keyword)) // 模版名称匹配
                return true;

            if (useContentTags && parseContentTags(FileUtils.readFileText(lt.fileName())).containsKey(keyword)) // 模版内容标签匹配
                return true;

            try {
                // 尺寸匹配
                float h = (float) lt.templateHeight;
                float w = (float) lt.templateWidth;
                // Example: for a 40 x 30 template, a keyword whose parsed width is 40 or 30
                // matches, because that width is compared with both template dimensions; any
                // Throwable here is printed and counts as no match.
                DzSize size = DzSize.parse(keyword);
                if (size != null && (size.width == h || size.width == w))
                    return true;
            } catch (Throwable e) {
                e.printStackTrace();
            }

            return false;
        }

        /**
         * An empty keyword list would pass every template, but filterInto returns before calling
         * this when there are no keywords.
         */
        private boolean matchesAll(WdLabelTemplate lt) {
            if (lt == null)
                return false;
            for (Object k : keywords) {
                if (!matchesKeyword((String) k, lt))
                    return false;
            }
            return true;
        }

        public void filterInto(List source, List dest) {
            if (source == null || keywords.isEmpty())
                return;
            List results = new DzArrayList();
            // Null entries are skipped; matches are collected first and then appended to dest in
            // source order, after anything dest already holds.
            for (WdLabelTemplate lt : new ArrayList<WdLabelTemplate>(source)) {
                if (lt != null && matchesAll(lt))
                    results.add(lt);
            }
            dest.addAll(results);
        }
    }

}
