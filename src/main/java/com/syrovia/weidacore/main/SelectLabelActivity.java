/*
 * Lets the user search the label templates of the account tied to a directory key and returns the
 * chosen template's file path. The static start stores the directory key and an initial message,
 * then launches the screen; onCreate loads the account's cached template list, wires the search
 * box and result list, and shows the message as a toast. Typing or the soft search button triggers
 * refreshResults, which filters the loaded templates with LabelTemplateMatcher and fills the list.
 * Tapping a row confirms that row's file path and closes the screen.
 */
package com.syrovia.weidacore.main;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrovia.cloud.ApiResult;
import com.syrovia.cloud.account.WdAccount;
import com.syrovia.cloud.account.WdAccountManager;
import com.syrovia.cloud.template.WdLabelTemplate;
import com.syrovia.cloud.template.WdLabelTemplateCache;
import com.syrovia.common.DzArrayList;
import com.syrovia.common.FileUtils;
import com.syrovia.common.FloatConfigValue;
import com.syrovia.common.StringUtils;
import com.syrovia.common.ToastUtils;
import com.syrovia.view.DzActivity;
import com.syrovia.view.DzListView;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.ViewHandlers;
import com.syrovia.view.menu.MenuAdapter;
import com.syrovia.weidabase.view.MyEditTextView;
import com.syrovia.weidacore.base.MyActivity;

import app.group.ui.TemplateListItem;
import app.resources2.DrawableIds;
import app.resources2.ColorResources;
import app.resources2.LayoutRes;
import app.resources2.StringIds;
import app.resources2.ViewIds;
import app.storage.AppPaths;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectLabelActivity extends MyActivity {

    /**
     * Both statics are written by start just before launch and read in onCreate and loadTemplates,
     * so a later start call replaces them for whichever instance reads them next.
     */
    private static String initialValue;
    private static String dirPath;

    private LinearLayout emptyView;
    private DzListView resultList;

    private MenuAdapter adapter;
    private MyEditTextView searchView;
    private TextView nothingTipView;

    private WdAccount account;
    /**
     * Starts empty and is swapped wholesale for the cached list once the download callback finds
     * items, so a search before then matches nothing.
     */
    private List templates = new ArrayList<>();

    /**
     * The confirmed value is the clicked row's file path, which is why only templates whose file
     * exists get rows.
     */
    private final AdapterView.OnItemClickListener itemClickListener = (parent, view, position, id) -> {
        confirm(((TemplateListItem) parent.getItemAtPosition(position)).getFilePath());
        finish();
    };

    private void loadTemplates() {
        // Without a resolved account or its accountInfo nothing is downloaded and templates stays
        // empty, so the list never shows.
        account = WdAccountManager.shownLoginAccountForDirePath(dirPath);
        if (account != null && account.accountInfo != null) {
            account.downloadLabelTemplateList(false, () -> {
                // The cache key is ROOT_DIR plus dirPath plus userID, each part ending in a
                // separator, so templates are looked up per directory and per user.
                String userDirPath = FileUtils.appendSeparator(FileUtils.appendSeparator(AppPaths.ROOT_DIR + dirPath) + account.accountInfo.userID);
                ApiResult.VersionItems versionItems = WdLabelTemplateCache.templateListCacheForDirePath(userDirPath);
                if (versionItems != null && versionItems.items != null) {
                    templates = versionItems.items;
                    // The refresh is posted to the view handler rather than run inside the
                    // download callback.
                    ViewHandlers.getHandler().post(()->{
                        refreshResults();
                    });
                }
            });
        }
    }

    private void initViews() {
        searchView = findViewById(ViewIds.civ_search_view);
        searchView.setLeftIcon(ResourceUtils.getDrawable(DrawableIds.nav_search), ResourceUtils.getColor(ColorResources.DZ_GRAY_COLOR));
        searchView.setBgDrawable(ResourceUtils.getDrawable(DrawableIds.round_corner_border_search));
        // Each text change schedules its own delayed refresh; none are cancelled, so fast typing
        // runs several passes and the last one sets the final list.
        searchView.setContentChangedListener(this::refreshResults);
        searchView.setSoftSearchButtonClickListener(this::onSoftSearchClick);

        resultList = findViewById(ViewIds.searched_label_list);
        // List and empty view both start hidden; refreshResults decides which one becomes visible.
        resultList.setVisibility(View.GONE);
        resultList.setAdapter(adapter = new MenuAdapter());
        resultList.setOnItemClickListener(itemClickListener);

        emptyView = findViewById(ViewIds.search_empty_view);
        emptyView.setVisibility(View.GONE);
        nothingTipView = findViewById(ViewIds.search_nothing_tip_view);

    }

    private void onSoftSearchClick() {
        String keyword = searchView.getInputText();
        // A blank keyword from the soft search button does nothing, though clearing the text still
        // refreshes through the content listener.
        if (!StringUtils.isBlank(keyword)) {
            refreshResults();
        }
    }

    /**
     * Matches a template only when every whitespace-separated keyword matches its display name, a
     * content tag when fuzzy, or its width or height.
     */
    private static class LabelTemplateMatcher {
        private final boolean fuzzy;
        private final DzArrayList keywords = new DzArrayList();
        public LabelTemplateMatcher(String keyword, boolean fuzzy) {
            this.fuzzy = fuzzy;
            // Splits on space, tab, CR and LF; empty pieces from runs of separators are dropped,
            // so "40  30" yields two keywords.
            String[] arr = StringUtils.splitByAny(keyword, " \t\r\n");
            if (arr != null) {
                for (String kw : arr) {
                    if (!TextUtils.isEmpty(kw)) keywords.add(kw);
                }
            }
        }

        // Collects the text between each <content> and </content> pair
        private Map parseContentTags(String template) {
            // Tags act as both key and value, so a tag repeated in the file collapses to one
            // entry; "<content>A</content><content>B</content>" gives keys A and B.
            Map result = new HashMap<>();
            if (StringUtils.isEmpty(template)) return result;
            int start = 0;
            while (start >= 0) {
                start = template.indexOf("<content>", start);
                if (start < 0) break;
                int end = template.indexOf("</content>", start);
                String tag = template.substring(start + "<content>".length(), end);
                result.put(tag, tag);
                // Resuming at the closing tag moves past the current opening tag, so the next
                // indexOf finds the following pair.
                start = end;
            }

            return result;
        }

        // A keyword matches the display name, a content tag, or either template dimension
        private boolean matchesKeyword(String keyword, WdLabelTemplate template) {
            if (TextUtils.isEmpty(keyword) || template == null) return false;
            if (StringUtils.contains(template.displayTemplateName(), keyword)) return true;
            // Content tags must equal the keyword exactly, unlike the substring test on the
            // display name.
            if (fuzzy && parseContentTags(FileUtils.readFileText(template.fileName())).containsKey(keyword)) return true;
            try {
                float height = (float) template.templateHeight;
                float width = (float) template.templateWidth;
                FloatConfigValue val = FloatConfigValue.parse(keyword);
                // Each keyword is compared to either dimension on its own, so "40 40" matches a 40
                // by 30 template as well as "40 30" does. A parse error is logged and counts as no
                // match.
                if (val != null && (val.value == height || val.value == width)) return true;
            } catch (Throwable e) { Log.w("aa", "SelectLabel match error : " + e ); }
            return false;
        }

        private boolean matchesAll(WdLabelTemplate template) {
            if (template == null) return false;
            for (Object item : keywords)
                if (!matchesKeyword((String) item, template)) return false;

            return true;
        }

        public void filterTemplates(List from, List to) {
            // With no usable keywords nothing is added, so a search made only of separators ends
            // with an empty result and the empty view.
            if (from == null || keywords.isEmpty()) return;
            final DzArrayList out = new DzArrayList();
            // Iterates a copy of the source list, and results are gathered first, then appended to
            // the target in one call.
            for (Object item : new ArrayList(from)) {
                WdLabelTemplate it = (WdLabelTemplate) item;
                if (it != null && matchesAll(it)) out.add(it);
            }
            to.addAll(out);
        }
        
    }

    private void refreshResults() {
        // The whole refresh runs 100 ms later on the view handler, reading the search text as it
        // is at that moment.
        ViewHandlers.getHandler().postDelayed(()-> {
            List result = new DzArrayList<>();
            String keyword = searchView.getInputText();
            if (StringUtils.isEmpty(keyword)) {
                // An empty keyword shows every loaded template; this reuses the templates list
                // itself, which is why the loop below copies it.
                result = templates;
            } else {
                // Fuzzy is off here, so template files are never read for content tags during this
                // search.
                LabelTemplateMatcher matcher = new LabelTemplateMatcher(keyword, false);
                matcher.filterTemplates(templates, result);
            }
            if (result.isEmpty()) {
                resultList.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                return;
            }
            resultList.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);

            List items = new ArrayList<>();
            for (Object it : new DzArrayList(result)) {
                String filePath = ((WdLabelTemplate)it).filePath();
                // Templates whose file is missing on disk get no row; the emptiness check above
                // runs before this filter.
                if (FileUtils.isExistingFile(filePath)) {
                    items.add(new TemplateListItem(this, filePath, account, false, false, false));
                }
            }
            adapter.setItems(items);
            resultList.refresh();
        }, 100);
    }

    private void initTexts() {
        nothingTipView.setText(StringIds.wd_message_no_matching_template_was_found);
        searchView.setHint(ResourceUtils.getString(StringIds.wd_search_template));
     }

    public static void start(Context context, String addrId, String init, DzActivity.ActivityCallback callback) {
        // The directory key selects both the login account and the cache folder used in
        // loadTemplates.
        dirPath = addrId;
        initialValue = init;
        launchActivity(SelectLabelActivity.class, context, callback);
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_select_label);

        // Templates load before the views exist; refreshResults touches views only inside its
        // delayed task.
        loadTemplates();
        initViews();
        initTexts();

        if (!StringUtils.isEmpty(initialValue)) ToastUtils.show(initialValue);
    }
}
