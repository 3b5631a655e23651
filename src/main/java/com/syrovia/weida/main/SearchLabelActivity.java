/*
 * Searches label templates from three sources (local, cloud and online) for the words typed into
 * the search box, and keeps a short search history in a file. onCreate loads the history and the
 * current label lists, sets up the views, then registers one handler per label source; each
 * handler replaces its list and, while results are showing, runs updateSearchResults again, and
 * onDestroy removes all three. A search goes through onSearchClick, which updates and saves the
 * history, and then through updateSearchResults, which filters each list with a new LabelFilter
 * and turns every match into a row via getLabelPath. Picking a row passes its label file to
 * confirm, and the callback built in start hands a String result to its OnSelectListener.
 */
package com.syrovia.weida.main;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrovia.android.weida.R;
import com.syrovia.cloud.label.LabelsManager;
import com.syrovia.cloud.label.LabelsManager.LabelInfo;
import com.syrovia.cloud.login.Login.LoginResult;
import com.syrovia.cloud.login.LoginManager;
import com.syrovia.cloud.user.User.UserInfo;
import com.syrovia.common.DzArrayList;
import com.syrovia.common.FileUtils;
import com.syrovia.common.FloatConfigValue;
import com.syrovia.common.StringUtils;
import app.storage.AppPaths;
import com.syrovia.editor.label.utils.EditorLength;
import com.syrovia.view.DzActivity;
import com.syrovia.view.DzListView;
import com.syrovia.view.ios.IOSImageView;
import com.syrovia.weida.view.FlowLayout;
import com.syrovia.weida.view.LocalLabelItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Three areas share the screen: historyView (at start and after the box is cleared),
 * searchedLabelList (a search with matches) and emptyView (a search with none);
 * updateSearchResults and SearchLabelTextWatcher switch between them.
 */
public class SearchLabelActivity extends DzActivity {

    /**
     * Stored under AppPaths.DATA_DIR; saveSearchHistory writes it and loadSearchData reads it
     * back.
     */
    private final String historyFileName = "SearchHistory.bin";

    /**
     * Written before each entry by saveSearchHistory and used by loadSearchData to split the file
     * back into entries.
     */
    private final String historySeparator = ";";

    private FlowLayout historyFlow;
    LinearLayout historyView;

    LinearLayout emptyView;
    private LinearLayout historyTitle;
    private TextView nothingTipView;

    EditText searchEdit;

    private IOSImageView deleteImage;

    /**
     * Newest keyword first; onSearchClick moves a repeated keyword to the front instead of adding
     * it twice, and after a search the list holds at most 16 entries.
     */
    List<String> searchHistory = new ArrayList<>();

    DzListView searchedLabelList;

    /**
     * Created in onCreate before any search runs; updateSearchResults replaces its items on every
     * search that finds something.
     */
    private com.syrovia.view.menu.ItemsAdapter labelAdapter;

    /**
     * 委托函数
     */
    private Handler localLabelsHandler;
    /**
     * 委托函数
     */
    private Handler onlineLabelsHandler;
    /**
     * 委托函数
     */
    private Handler cloudLabelsHandler;

    /**
     * 在线打印模版数据
     */
    private Map<UserInfo, List<LabelInfo>> onlineLabelsByUser = new HashMap<>();
    /**
     * 本地模版数据
     */
    private List<LabelInfo> localLabels = new ArrayList<>();
    /**
     * 云端模版数据
     */
    private List<LabelInfo> cloudLabels = new ArrayList<>();
    /**
     * 所有在线打印模版数据
     */
    private List<LabelInfo> allOnlineLabels = new ArrayList<>();

    @Override
    protected
    void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // the version's own layout: the main program's activity_search_label holds other views
        setContentView(R.layout.version_activity_search_label);
        // History and label lists are loaded before the views are wired, so refreshHistoryViews
        // below already has entries to show; the label lists read here are the ones searched until
        // a change handler replaces them.
        loadSearchData();
        initViews();
        setNothingTipText();
        refreshHistoryViews();
        com.syrovia.view.DzSoftInput.showKeyboard(searchEdit);
        initSearchListener();

        // The adapter must exist before the initial-keyword search below, because
        // updateSearchResults puts its rows into it.
        searchedLabelList.setAdapter(labelAdapter = new com.syrovia.view.menu.ItemsAdapter());
        searchedLabelList.setOnItemClickListener(onItemClickListener);
        // A keyword given at start (for example a scanned code) is searched at once.
        if (!StringUtils.isBlank(sInitialKeyword)) {
            searchEdit.setText(sInitialKeyword);
            // The view argument is not used by onSearchClick, so null is fine; this search also
            // records the keyword in the history.
            onSearchClick(null);
        }

        // 委托本地模板、云端模板及在线模板的刷新
        LabelsManager.sLocalLabels.piLabelChanged.addHandler(localLabelsHandler =
                com.syrovia.view.ViewHandlers.create(new LocalLabelsListener(this))
        );
        LabelsManager.sCloudLabels.piLabelChanged.addHandler(cloudLabelsHandler =
                com.syrovia.view.ViewHandlers.create(new CloudLabelsListener(this))
        );
        LabelsManager.sOnlineLabels.piLabelChanged.addHandler(onlineLabelsHandler =
                com.syrovia.view.ViewHandlers.create(new OnlineLabelsListener(this))
        );
    }

    @Override
    protected
    void onDestroy() {
        // Each handler added in onCreate is removed here, so label changes stop calling into this
        // activity once it is destroyed.
        LabelsManager.sLocalLabels.piLabelChanged.removeHandler(localLabelsHandler);
        LabelsManager.sOnlineLabels.piLabelChanged.removeHandler(onlineLabelsHandler);
        LabelsManager.sCloudLabels.piLabelChanged.removeHandler(cloudLabelsHandler);
        super.onDestroy();
    }

    private void initSearchListener() {
        searchEdit.setOnEditorActionListener(new SearchEditorActionListener(this));
    }

    private void initViews() {
        searchEdit = findViewById(R.id.edit_search);
        // Emptying the box switches back to the history view; the touch listener only makes the
        // cursor visible.
        searchEdit.addTextChangedListener(new SearchLabelTextWatcher(this));
        searchEdit.setOnTouchListener(new SearchLabelTouchListener(this));
        searchedLabelList = findViewById(R.id.searched_label_list);
        // The results list and empty view start hidden and the history shown; only a search or
        // clearing the box changes that.
        searchedLabelList.setVisibility(View.GONE);
        historyFlow = findViewById(R.id.flowlayout);
        historyView = findViewById(R.id.search_history_view);
        historyView.setVisibility(View.VISIBLE);
        historyTitle = findViewById(R.id.search_history_title);
        emptyView = findViewById(R.id.search_empty_view);
        emptyView.setVisibility(View.GONE);
        nothingTipView = findViewById(R.id.search_nothing_tip_view);
        deleteImage = findViewById(R.id.img_delete);
        deleteImage.setOnClickListener(new DeleteImageClickListener(this));
    }

    private void setNothingTipText() {
        nothingTipView.setText(R.string.message_no_matching_template_was_found);

    }


    /**
     * Setting empty text fires SearchLabelTextWatcher, which hides results and shows the history
     * again.
     */
    public void onEditClearClick(View view) {
        searchEdit.setText("");
    }

    public void onSearchClick(View view) {
        // The keyboard is hidden even when the keyword turns out blank and nothing else happens.
        com.syrovia.view.DzSoftInput.hideKeyboard(this);
        String keyword = searchEdit.getText().toString();
        if (StringUtils.isBlank(keyword)) {
            return;
        }
        // History update: an empty history just gets the keyword; a keyword equal to the newest
        // entry changes nothing; otherwise an older copy is removed, the entry at index 15 is
        // dropped when there are more than 15, and the keyword goes first. For example, with 16
        // entries and a new word, index 15 is removed and the list is back to 16 with the word at
        // index 0.
        if (searchHistory.size() > 0) {
            String firstKeyword = searchHistory.get(0);
            if (!StringUtils.equalsNullable(keyword, firstKeyword)) {
                if (searchHistory.contains(keyword)) {
                    searchHistory.remove(keyword);
                }
                if (searchHistory.size() > 15) {
                    searchHistory.remove(15);
                }
                searchHistory.add(0, keyword);
            }
        }
        else {
            searchHistory.add(0, keyword);
        }
        // The history is saved before filtering, so the file already holds the keyword even when
        // nothing matches.
        saveSearchHistory();
        updateSearchResults();
    }

    final void updateSearchResults() {
        // The filter takes the box's text when it is created, so the label-change handlers that
        // call this method later search with whatever text is in the box at that moment.
        LabelFilter myFilter = new LabelFilter();

        List<LabelInfo> labelInfoList = new DzArrayList<>();

        // Matches are appended local first, then cloud, then online; a label present in more than
        // one list appears once per list.
        myFilter.filterInto(localLabels, labelInfoList);
        myFilter.filterInto(cloudLabels, labelInfoList);
        myFilter.filterInto(allOnlineLabels, labelInfoList);

        if (labelInfoList.size() > 0) {
            searchedLabelList.setVisibility(View.VISIBLE);
            historyView.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
            List<com.syrovia.view.menu.ItemBase> labelListMenu = new ArrayList<>();
            // Each match becomes a LocalLabelItem built from its file path; getLabelPath gives
            // null for an online label found under no user and for a label that is neither online,
            // local nor cloud.
            for (LabelInfo labelInfo : new DzArrayList<>(labelInfoList)) {
                String path = getLabelPath(labelInfo);
                labelListMenu.add(new LocalLabelItem(this, path, true, false, false));
            }
            labelAdapter.setItems(labelListMenu);
            searchedLabelList.refresh();
        }
        else {
            // No match hides the history as well, leaving only the empty view with the tip text
            // set in onCreate.
            searchedLabelList.setVisibility(View.GONE);
            historyView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Splits the search text once, at construction, into plain words and numbers, then tests each
     * label against them in matches.
     */
    class LabelFilter {

        final DzArrayList<String> keywords = new DzArrayList<>();
        final DzArrayList<Float> sizeValues = new DzArrayList<>();
        final DzArrayList<String> sizeKeywords = new DzArrayList<>();
        /**
         * Field initializers run before the constructor body, so searchText is already set when it
         * is split below.
         */
        final String searchText = searchEdit.getText().toString();

        LabelFilter() {
            // Tokens are split on spaces, tabs and line breaks; empty tokens are skipped.
            String[] searchKeywords = StringUtils.splitByAny(searchText, " \t\r\n");
            if (searchKeywords != null) {
                for (String k : searchKeywords) {
                    if (!TextUtils.isEmpty(k)) {
                        // numeric keywords are treated as label sizes
                        FloatConfigValue s = FloatConfigValue.parse(k);
                        if (s == null) {
                            keywords.add(k);
                        }
                        else {
                            // sizeValues and sizeKeywords are filled together, so the same index
                            // gives a number and the exact text it was typed as.
                            sizeValues.add(s.value);
                            sizeKeywords.add(k);
                        }
                    }
                }
            }
        }

        boolean matches(LabelInfo labelInfo) {
            if (labelInfo == null) return false;
            String name = labelInfo.getShownLabelName();
            float width = labelInfo.labelWidth;
            float height = labelInfo.labelHeight;
            // A search with no usable tokens matches nothing, unlike UserFilter in the user
            // search, where no words match every user.
            if (keywords.isEmpty() && sizeValues.isEmpty()) return false;
            // Every plain word must occur in the shown name; one missing word rejects the label.
            for (String k : keywords) {
                if (!StringUtils.contains(name, k)) {
                    return false;
                }
            }
            // Rules by count of numbers: one number must equal the width or the height, or appear
            // as text in the name; two must equal width and height in either order, or both appear
            // in the name when the two numbers differ; three or more must all appear as text in
            // the name. For example, "40 30" matches a 30 by 40 label, while "40 40" needs a 40 by
            // 40 label because the name fallback needs two different numbers.
            switch (sizeValues.size()) {
                case 0:
                    break;
                case 1:
                    if (EditorLength.equals(width, sizeValues.get(0))
                            || EditorLength.equals(height, sizeValues.get(0))
                            || StringUtils.contains(name, sizeKeywords.get(0))) break;
                    return false;
                case 2:
                    if ((EditorLength.equals(width, sizeValues.get(0))
                            && EditorLength.equals(height, sizeValues.get(1)))
                            || (EditorLength.equals(width, sizeValues.get(1))
                            && EditorLength.equals(height, sizeValues.get(0)))
                            || (!EditorLength.equals(sizeValues.get(0), sizeValues.get(1))
                            && StringUtils.contains(name, sizeKeywords.get(0))
                            && StringUtils.contains(name, sizeKeywords.get(1)))) {
                        break;
                    }
                    return false;
                default:
                    for (String k : sizeKeywords) {
                        if (!StringUtils.contains(name, k)) {
                            return false;
                        }
                    }
                    break;
            }
            return true;
        }

        /**
         * Null source lists are skipped; the source is walked through a copy, and the matches are
         * gathered first and then appended to infoList in the source's order.
         */
        void filterInto(List<LabelInfo> labels, List<LabelInfo> infoList) {
            if (labels == null) {
                return;
            }
            List<LabelInfo> labelInfoList = new DzArrayList<>();
            for (LabelInfo labelInfo : new ArrayList<>(labels)) {
                if (matches(labelInfo)) {
                    labelInfoList.add(labelInfo);
                }
            }
            infoList.addAll(labelInfoList);
        }
    }

    final void saveSearchHistory() {
        // The file starts with the fixed word "content", and each entry follows a separator, so
        // ["tag", "40 30"] gives "content;tag;40 30" and an empty history writes just "content".
        String content = "content";
        for (String historyWord : searchHistory) {
            content += historySeparator + historyWord;
        }
        FileUtils.saveFileText(AppPaths.DATA_DIR + historyFileName, content);
    }

    final void refreshHistoryViews() {
        // One LayoutParams instance is shared by every history chip; setMargins takes pixels, so
        // the 36 and 24 gaps are not scaled for screen density.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(36,24,36,24);
        if (historyFlow != null) {
            // Old chips are removed first, because the whole row is rebuilt after each history
            // change.
            historyFlow.removeAllViews();
        }
        if (searchHistory.size() > 0) {
            historyTitle.setVisibility(View.VISIBLE);
            // Chips follow the history order, newest first; each is single-line, at most 10 ems
            // wide, and runs its own text as a search when clicked.
            for (int i=0; i < searchHistory.size(); i++) {
                String text = searchHistory.get(i);
                TextView tv = new TextView(SearchLabelActivity.this);
                tv.setText(text);
                tv.setMaxEms(10);
                tv.setTextSize(13);
                tv.setSingleLine();
                tv.setBackgroundResource(R.drawable.round_corner_border_search_item);
                tv.setLayoutParams(params);
                tv.setOnClickListener(new HistoryItemClickListener(this, text));
                historyFlow.addView(tv, params);
            }
        } else {
            // An empty history also hides the title, leaving the section blank.
            historyTitle.setVisibility(View.GONE);
        }
    }

    private void loadSearchData() {
        String path =  AppPaths.DATA_DIR + historyFileName;
        // Without the file, the history simply starts empty.
        if (FileUtils.isExistingFile(path)) {
            String rawData = FileUtils.readFileText(path);
            String[] datas = StringUtils.splitByAny(rawData, historySeparator);
            // the first entry is the "content" placeholder written by saveSearchHistory
            if (datas != null && datas.length > 1) {
                for (int i=1; i < datas.length; i++) {
                    searchHistory.add(datas[i]);
                }
            }
        }

        // Online templates are asked to update before the lists are read; later changes reach the
        // activity through the handlers registered in onCreate.
        LabelsManager.sOnlineLabels.updateAllOnlineTemplates();

        localLabels = LabelsManager.sLocalLabels.getLabels();
        cloudLabels = LabelsManager.sCloudLabels.getLabels();
        onlineLabelsByUser = LabelsManager.getAllOnlineLabels();

        // allOnlineLabels flattens the per-user map into one list for filtering, while
        // onlineLabelsByUser is kept because getLabelPath needs the owning user.
        for (Map.Entry<UserInfo, List<LabelInfo>> item: onlineLabelsByUser.entrySet()) {
            allOnlineLabels.addAll(item.getValue());
        }
    }

    protected String getLabelPath(LabelInfo labelInfo) {
        if (labelInfo == null) {
            return null;
        }
        // Online labels are looked up by file name across every user's list, and the first owner
        // found gives the folder; for example, file "a.lbl" owned by user ID "u7" maps to
        // ONLINE_DIR + "u7/a.lbl". An online label found under no user yields null, without trying
        // the local or cloud branches.
        if (labelInfo.isOnline()) {
            for (Map.Entry<UserInfo, List<LabelInfo>> u : onlineLabelsByUser.entrySet()) {
                UserInfo userInfo = u.getKey();
                for (LabelInfo li : u.getValue()) {
                    if (StringUtils.equalsNullable(labelInfo.fileName, li.fileName)) {
                        return AppPaths.ONLINE_DIR + userInfo.userID + '/' + labelInfo.fileName;
                    }
                }
            }
        }
        else if (labelInfo.isLocal()) {
            return AppPaths.LOCAL_DIR + labelInfo.fileName;
        }
        else if (labelInfo.isCloud()) {
            // Cloud paths depend on the current login result, which is read on every call.
            LoginResult loginResult = LoginManager.getLoginResult();
            String userId = loginResult.userID;
            // login type 1 keeps cloud labels under the factory ID
            String userName = loginResult.loginType == 1 ? loginResult.factoryID : userId;
            return AppPaths.REMOTE_DIR + userName + '/' + labelInfo.fileName;
        }
        return null;
    }

    /**
     * Receives the path of the label picked from the results.
     */
    public interface OnSelectListener {
        void onSelect(String path);
    }

    /**
     * Static so start can hand the keyword to the next instance before it exists; start(context,
     * listener) sets it to null.
     */
    private static String sInitialKeyword;

    public static void start(Context context, OnSelectListener listener) {
        start(context, null, listener);
    }

    /**
     * The listener is wrapped in a ResultCallback that calls onSelect only when the listener is
     * non-null and the result is a String; other results are dropped.
     */
    public static void start(Context context, String keyword, final OnSelectListener listener) {
        sInitialKeyword = keyword;
        start(context, new DzActivity.ResultCallback() {
            @Override
            public void onResult(android.app.Activity activity, Object data) {
                if (listener != null && data instanceof String) {
                    listener.onSelect((String) data);
                }
            }
        });
    }

    /**
     * Does not set sInitialKeyword; onCreate reads whatever value the static field holds when the
     * activity is created.
     */
    public static
    void start(Context context, DzActivity.ResultCallback onActivityResultCallback) {
        DzActivity.launch(SearchLabelActivity.class, context, onActivityResultCallback);
    }

    protected AdapterView.OnItemClickListener onItemClickListener = new SearchLabelItemClickListener(this);


    /**
     * Keeps one label list up to date; while results are shown they are filtered again.
     */
    abstract static class LabelsListener implements android.os.Handler.Callback {
        protected final SearchLabelActivity activity;

        LabelsListener(SearchLabelActivity activity) {
            this.activity = activity;
        }

        abstract void reload();

        /**
         * Any message reloads the list, whatever it carries; filtering runs again only while the
         * results list is visible, so the history and empty screens are left as they are.
         * Returning true marks the message as handled.
         */
        @Override
        public boolean handleMessage(android.os.Message msg) {
            reload();
            if (activity.searchedLabelList != null && activity.searchedLabelList.getVisibility() == View.VISIBLE) {
                activity.updateSearchResults();
            }
            return true;
        }
    }

    static class LocalLabelsListener extends LabelsListener {
        LocalLabelsListener(SearchLabelActivity activity) {
            super(activity);
        }

        @Override
        void reload() {
            activity.localLabels = LabelsManager.sLocalLabels.getLabels();
        }
    }

    static class CloudLabelsListener extends LabelsListener {
        CloudLabelsListener(SearchLabelActivity activity) {
            super(activity);
        }

        @Override
        void reload() {
            activity.cloudLabels = LabelsManager.sCloudLabels.getLabels();
        }
    }

    static class OnlineLabelsListener extends LabelsListener {
        OnlineLabelsListener(SearchLabelActivity activity) {
            super(activity);
        }

        @Override
        void reload() {
            // The map reference is replaced and the flattened list is cleared and refilled, so
            // getLabelPath and the filter both see the new online labels.
            activity.onlineLabelsByUser = LabelsManager.getAllOnlineLabels();
            activity.allOnlineLabels.clear();
            for (Map.Entry<UserInfo, List<LabelInfo>> item : activity.onlineLabelsByUser.entrySet()) {
                activity.allOnlineLabels.addAll(item.getValue());
            }
        }
    }

    /**
     * The keyboard's search action runs the search.
     */
    static class SearchEditorActionListener implements TextView.OnEditorActionListener {
        private final SearchLabelActivity activity;

        SearchEditorActionListener(SearchLabelActivity activity) {
            this.activity = activity;
        }

        @Override
        public boolean onEditorAction(TextView v, int actionId, android.view.KeyEvent event) {
            // Only the IME search action is consumed; other actions return false and get the
            // editor's default handling.
            if (actionId == android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH) {
                activity.onSearchClick(v);
                return true;
            }
            return false;
        }
    }

    /**
     * Clearing the text shows the search history again.
     */
    static class SearchLabelTextWatcher extends com.syrovia.weida.view.AfterTextWatcher {
        private final SearchLabelActivity activity;

        SearchLabelTextWatcher(SearchLabelActivity activity) {
            this.activity = activity;
        }

        @Override
        public void afterTextChanged(android.text.Editable s) {
            // Only an empty box changes the views; typing alone does not search, which needs the
            // search action, a history chip or onSearchClick.
            if (s.length() == 0) {
                activity.searchedLabelList.setVisibility(View.GONE);
                activity.emptyView.setVisibility(View.GONE);
                activity.historyView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Touching the search box shows the cursor for typing.
     */
    static class SearchLabelTouchListener implements View.OnTouchListener {
        private final SearchLabelActivity activity;

        SearchLabelTouchListener(SearchLabelActivity activity) {
            this.activity = activity;
        }

        @Override
        public boolean onTouch(View v, android.view.MotionEvent event) {
            // Returns false so the touch still reaches the EditText and places the cursor as
            // usual.
            activity.searchEdit.setCursorVisible(true);
            return false;
        }
    }

    /**
     * Clears the saved search history.
     */
    static class DeleteImageClickListener implements View.OnClickListener {
        private final SearchLabelActivity activity;

        DeleteImageClickListener(SearchLabelActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // Memory and file are cleared together; the saved file then holds only the placeholder
            // word.
            activity.searchHistory.clear();
            activity.saveSearchHistory();
            activity.refreshHistoryViews();
        }
    }

    /**
     * A history entry is searched again.
     */
    static class HistoryItemClickListener implements View.OnClickListener {
        private final SearchLabelActivity activity;
        private final String text;

        HistoryItemClickListener(SearchLabelActivity activity, String text) {
            this.activity = activity;
            this.text = text;
        }

        @Override
        public void onClick(View v) {
            // The cursor is placed after the text before searching, and the search moves this
            // entry to the front of the history unless it is already first.
            activity.searchEdit.setText(text);
            activity.searchEdit.setSelection(text.length());
            activity.onSearchClick(v);
        }
    }

    /**
     * The picked label's path is returned to the caller.
     */
    static class SearchLabelItemClickListener implements AdapterView.OnItemClickListener {
        private final SearchLabelActivity activity;

        SearchLabelItemClickListener(SearchLabelActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Rows that are not a LocalLabelItem are ignored.
            Object item = parent.getItemAtPosition(position);
            if (item instanceof LocalLabelItem) {
                activity.confirm(((LocalLabelItem) item).getLabelFile());
            }
        }
    }
}
