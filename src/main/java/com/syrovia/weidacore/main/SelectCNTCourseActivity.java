/*
 * Lets the user pick a course label template from the logged-in account's cached template list,
 * narrow it by typed keywords, and open the chosen one for printing. onCreate starts the list
 * download and hooks up the search field and the list. Typing, the search key, clearing, resuming,
 * list updates, item refreshes and the download callback all call scheduleFilter, which runs
 * filterTemplates on the view handler after 100 ms. filterTemplates takes the shared templates
 * field, which the download callback replaces, either unchanged for empty text or narrowed by
 * CourseKeywordFilter. It then rebuilds the rows for templates whose file is present on disk.
 * Tapping a row launches PrintCNTCourseActivity with that template and closes this screen.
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

import androidx.fragment.app.FragmentActivity;

import com.syrovia.cloud.ApiResult;
import com.syrovia.cloud.account.WdAccount;
import com.syrovia.cloud.account.WdAccountManager;
import com.syrovia.cloud.template.WdLabelTemplate;
import com.syrovia.cloud.template.WdLabelTemplateCache;
import com.syrovia.common.DzArrayList;
import com.syrovia.common.FileUtils;
import com.syrovia.common.LengthValue;
import com.syrovia.common.ToastUtils;
import com.syrovia.common.StringUtils;
import com.syrovia.view.DzActivity;
import com.syrovia.view.DzListView;
import com.syrovia.view.DzSoftInput;
import com.syrovia.view.ViewHandlers;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.menu.MenuAdapter;
import com.syrovia.weidacore.base.MyActivity;

import resources.Ids;
import res.Layouts;
import res.Strings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import listitem.LabelTemplateItem;

public class SelectCNTCourseActivity extends MyActivity {

    /**
     * Selects which account is used and the folder under the app root from which the cached
     * template list is read.
     */
    final private String labelType = "CNTCourse";

    private WdAccount account;
    /**
     * Raw list of WdLabelTemplate objects. It is empty until a download finishes, so early filter
     * passes show the empty view. The download callback assigns a new list here instead of
     * modifying this one.
     */
    private List templates= new ArrayList();

    DzListView listView;
    private MenuAdapter adapter;

    private EditText searchEdit;
    private LinearLayout emptyView;
    private TextView nothingTipView;

    protected AdapterView.OnItemClickListener onItemClickListener =
            (parent, view, position, id) -> onTemplateItemClick(parent, view, position, id);

    private void loadTemplates(){
        // If no account is logged in for this label type, or its accountInfo is null, no download
        // starts and templates keeps its old value.
        account = WdAccountManager.shownLoginAccountForDirePath(labelType);
        if( account != null && account.accountInfo != null ) {
            account.downloadLabelTemplateList(false, new WdAccount.OnDownloadLabelTemplateListListener() {
                @Override
                public void onResult() {
                    // The list comes from the cache, not from the callback, at ROOT_DIR +
                    // "CNTCourse" + separator + userID + separator.
                    String templateCacheDir = (FileUtils.appendSeparator(app.storage.AppPaths.ROOT_DIR + labelType));
                    ApiResult.VersionItems items = WdLabelTemplateCache.templateListCacheForDirePath(FileUtils.appendSeparator(templateCacheDir + account.accountInfo.userID));
                    if (items != null && items.items != null) {
                        templates = items.items;
                        // filterTemplates uses searchEdit, listView and adapter, which onCreate
                        // only assigns after this method returns, so the refilter is posted rather
                        // than called directly.
                        ViewHandlers.get().post(new Runnable() {
                            @Override
                            public void run() {
                                scheduleFilter();
                            }
                        });
                    }
                }
            });
        }
    }

    private void setupEditorAction() {
        searchEdit.setOnEditorActionListener((v, actionId, event) -> onEditorAction(v, actionId, event));
    }

    private void initViews() {
        searchEdit = findViewById(Ids.edit_search);
        // Every edit, including the one made by setText(""), queues a separate filter pass.
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                scheduleFilter();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        searchEdit.setOnClickListener((v) -> onSearchBoxClick(v));

        listView = (DzListView)findViewById(Ids.searched_label_list);
        // The list and the empty view are hidden until the first filter pass picks one to show.
        listView.setVisibility(View.GONE);

        emptyView = findViewById(Ids.search_empty_view);
        emptyView.setVisibility(View.GONE);

        nothingTipView = findViewById(Ids.search_nothing_tip_view);
    }

    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Every action returns true and is treated as handled; only the search action goes on to
        // onSearchClick.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            onSearchClick(v);
        }
        return true;
    }

    private void onSearchBoxClick(View v)
    {
        DzSoftInput.show(searchEdit);
    }

    private void onTemplateItemClick(AdapterView<?> parent, View view, int position, long id) {
        LabelTemplateItem item = (LabelTemplateItem) parent.getItemAtPosition(position);

        //goto print label
        PrintCNTCourseActivity.launch(this, null, item.getTemplate(), null);
        // Closing this screen means backing out of the print screen does not return here.
        SelectCNTCourseActivity.this.finish();
    }

    private void filterTemplates(){
        List searchTemplates = new DzArrayList();
        String keyword = searchEdit.getText().toString();
        if( StringUtils.isEmpty(keyword) ){
            // Empty text lists every template by handing over the templates list itself, not a
            // copy.
            searchTemplates = templates;
        }else{
            // Content tags are not searched from this screen. Whitespace-only text is not empty
            // here, but it yields no keywords and the filter adds nothing, so "  " shows the empty
            // view while "" lists all.
            SelectCNTCourseActivity.CourseKeywordFilter filter = new SelectCNTCourseActivity.CourseKeywordFilter(keyword, false);
            filter.filterInto(templates, searchTemplates);
        }

        // Which view shows depends on the matched templates, not on how many rows pass the file
        // check below.
        if(!searchTemplates.isEmpty()){
            listView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);

            List<LabelTemplateItem> labels = new ArrayList();
            // Loops over a copy instead of the shared templates list itself.
            for (Object v : new DzArrayList(searchTemplates)) {
                WdLabelTemplate template = (WdLabelTemplate)v;
                String url = template.filePath();
                // Only templates whose file exists on disk become rows.
                if (FileUtils.isExistingFile(url)) {
                    SelectCNTCourseActivity.CourseTemplateItem item = new SelectCNTCourseActivity.CourseTemplateItem(this, this, url, account, false, false, false);
                    labels.add(item);
                }
            }

            // All rows are replaced together, so each pass builds fresh items rather than reusing
            // older ones.
            adapter.setItems(labels);
            listView.refresh();
        }else{
            listView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    private void showNoMatchTip()
    {
        nothingTipView.setText(Strings.wd_message_no_matching_template_was_found);
    }

    /**
     * Start this Activity.
     *
     * @param context A Context of the application package implementing this class.
     * @param options The start options.
     */
    public static void start(Context context, DzActivity.ActivityCallback options) {
        DzActivity.start(SelectCNTCourseActivity.class, context, options);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(Layouts.activity_select_course_label);
        loadTemplates();
        initViews();

        // The tip text is set only here; filter passes just show or hide the empty view.
        showNoMatchTip();

        setupEditorAction();

        // The adapter has to be in place before the first posted filter pass, which the 100 ms
        // delay in scheduleFilter allows for.
        adapter = new MenuAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(onItemClickListener);

        ToastUtils.show(ResourceUtils.getString(Strings.wd_main_type_course_select_label));
    }

    /**
     * Clears the search text, hides the keyboard and refilters.
     *
     * @param v The View that was clicked.
     */
    public void onEditClearClick(View v) {
        // setText also triggers the text watcher, so along with the call below two passes get
        // queued.
        searchEdit.setText("");
        DzSoftInput.hide(this);

        scheduleFilter();
    }

    /**
     * Hides the keyboard and refilters unless the search text is blank.
     *
     * @param v The View that was clicked.
     */
    public void onSearchClick(View v) {

        DzSoftInput.hide(this);
        // Blank text skips the extra pass; every edit has already queued one through the text
        // watcher.
        if(StringUtils.isBlank(searchEdit.getText().toString())){
            return;
        }

        scheduleFilter();
    }

    final void scheduleFilter(){
        // Pending passes are not cancelled, so quick typing queues one per keystroke, and each
        // reads the text current when it runs.
        ViewHandlers.get().postDelayed(()->filterTemplates(), 100);
    }

    @Override
    public void onTemplateListUpdated() {
        scheduleFilter();
    }

    @Override
    public void onPageResume()
    {
        super.onPageResume();
        scheduleFilter();
    }

    /**
     * List item that redraws the list when it finishes loading and refilters the templates when it is refreshed while the list is shown.
     */
    class CourseTemplateItem extends LabelTemplateItem {
        /**
         * Stored explicitly so the item can reach the activity's list and scheduleFilter.
         */
        final SelectCNTCourseActivity activity;

        CourseTemplateItem(SelectCNTCourseActivity a, FragmentActivity context, String link, WdAccount account, boolean canDownload, boolean canDownloading, boolean isFinished2Dele) {
            super(context, link, account, canDownload, canDownloading, isFinished2Dele);
            this.activity = a;
        }

        @Override
        public void onLoadFinished() {
            // Redraws the existing rows only while the list is visible; the rows are not rebuilt,
            // so finishing a load does not set off another filter pass.
            if (this.activity.listView.getVisibility() == View.VISIBLE) {
                this.activity.listView.refresh();
            }
        }

        @Override
        public void onRefreshed() {
            // Unlike onLoadFinished, this rebuilds all rows via scheduleFilter, so this item is
            // itself replaced.
            if (this.activity.listView.getVisibility() == View.VISIBLE) {
                this.activity.scheduleFilter();
            }
        }
    }

    /**
     * Turns a search string into keywords and keeps only the templates that match all of them.
     */
    public static class CourseKeywordFilter {
        private final DzArrayList<String> keywords;
        private final boolean matchContentTags;

        public CourseKeywordFilter(String source, boolean matchContentTags) {
            this.keywords = new DzArrayList();
            this.matchContentTags = matchContentTags;
            // Space, tab, CR and LF separate keywords and empty pieces are skipped, so "blue\t20"
            // gives "blue" and "20".
            String[] words = StringUtils.splitByAny(source, " \t\r\n");
            if (words == null) {
                return;
            }

            for (String keyword : words) {
                if (!TextUtils.isEmpty(keyword)) {
                    this.keywords.add(keyword);
                }
            }
        }

        // Collects the text between each <content> and </content> pair.
        private Map<String, String> parseContentTags(String html) {
            // The same text is used as key and value, so the map behaves as a set and duplicate
            // tags merge; "<content>X</content><content>X</content>" gives just X.
            Map<String, String> result = new HashMap();
            if (!StringUtils.isEmpty(html)) {
                String startTag = "<content>";
                String endTag = "</content>";

                int offset;
                int beginIndex;
                int lastIndex;
                String contentNames;
                // Each iteration restarts the search right after the closing tag just found.
                for(offset = 0; offset >= 0; offset = lastIndex + endTag.length()) {
                    if ((beginIndex = html.indexOf(startTag, offset)) < 0) {
                        break;
                    }

                    lastIndex = html.indexOf(endTag, beginIndex);

                    contentNames = html.substring(beginIndex + startTag.length(), lastIndex);
                    result.put(contentNames, contentNames);
                }
            }

            return result;
        }

        private boolean matchesKeyword(String keyword, WdLabelTemplate template) {
            if (!TextUtils.isEmpty(keyword) && template != null) {
                // Three tests are tried in order, and the first to pass decides: the display name
                // contains the keyword, the keyword equals a content-tag text (only if
                // matchContentTags), or it parses as a length.
                if (StringUtils.contains(template.displayTemplateName(), keyword)) {
                    return true;
                }

                if (matchContentTags) {
                    String content = FileUtils.readFileText(template.filePath());
                    Map<String, String> tags = parseContentTags(content);
                    if (tags.containsKey(keyword)) {
                        return true;
                    }
                }

                // A keyword that parses as a length matches the template's height or width.
                try {
                    float templateHeight = (float)template.templateHeight;
                    float templateWidth = (float)template.templateWidth;
                    LengthValue size = LengthValue.parse(keyword);
                    if (size != null) {
                        float matchedLength = size.value;
                        // Compared as exact floats: if LengthValue.parse("20") yields 20, a
                        // template 20 high or 20 wide matches, while 20.1 does not.
                        if (matchedLength == templateHeight || matchedLength == templateWidth) {
                            return true;
                        }
                    }
                } catch (Throwable e) {
                    // Any error in the length check means no match for this keyword rather than
                    // ending the filter.
                    e.printStackTrace();
                }
            }
            return false;
        }

        private boolean matchesAllKeywords(WdLabelTemplate template) {
            if (template == null) {
                return false;
            }

            // All keywords must match: "blue 20" keeps a template only when both "blue" and "20"
            // pass some test.
            for (String keyword : keywords) {
                if (!matchesKeyword(keyword, template)) {
                    return false;
                }
            }

            return true;
        }

        public void filterInto(List templates, List matches) {
            if (templates == null) {
                return;
            }

            // With no keywords, nothing is added to matches, which is how whitespace-only text
            // ends up showing nothing.
            if (keywords.isEmpty()) {
                return;
            }

            DzArrayList results = new DzArrayList();
            // Works on a copy and skips null entries, leaving the caller's list untouched.
            for (Object t : new ArrayList(templates)) {
                WdLabelTemplate template = (WdLabelTemplate) t;
                if (template == null) {
                    continue;
                }

                if (matchesAllKeywords(template)) {
                    results.add(template);
                }
            }

            // Adds to matches without clearing it, so callers supply an empty list to get only
            // this pass's results.
            matches.addAll(results);
        }
    }
}
