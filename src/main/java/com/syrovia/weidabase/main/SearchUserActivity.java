/*
 * Lists the remote account's sub-accounts and narrows them as the user types in a search box.
 * loadAccounts fills the candidate list once: only open-access accounts in select mode, all
 * accounts otherwise. Each text change or search click builds a KeywordFilter from the current
 * text and copies the matching candidates into a fresh list. refreshList then either rebuilds the
 * adapter from that list or shows the empty view. Tapping a row returns the matching WdAccountInfo
 * and closes the screen in select mode; otherwise it opens the detail screen, whose confirmation
 * returns null. launch must set the static selectMode before the activity starts.
 */
package com.syrovia.weidabase.main;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrovia.cloud.account.WdAccountConfiguration;
import com.syrovia.cloud.account.WdAccountInfo;
import com.syrovia.common.DzArrayList;
import com.syrovia.common.DzConfig;
import com.syrovia.common.StringHelper;
import com.syrovia.view.DzActivity;
import com.syrovia.view.DzListView;
import com.syrovia.view.DzSoftInput;
import com.syrovia.view.menu.ValueItem;
import com.syrovia.view.menu.ItemMode;
import com.syrovia.view.menu.ItemsBuilder;

import java.util.ArrayList;
import java.util.List;

import resources.Ids;
import res.Layouts;
import res.Strings;

/**
 * 搜索子账号
 */
public class SearchUserActivity extends DzActivity {
    /**
     * Static so that launch can hand the mode to the new instance; it is read in loadAccounts,
     * when rows are built and inside each row's click handler, so a later launch also changes it
     * for an instance that is still open.
     */
    private static boolean selectMode;

    private List<WdAccountInfo> allAccounts; // 子账号的列表
    /**
     * In select mode this stays null when allAccounts is null; in normal mode it is the same list
     * object as allAccounts.
     */
    private List<WdAccountInfo> openAccessAccounts; // 可供搜索的子账号
    private List<WdAccountInfo> displayedAccounts; // 根据搜索条件匹配到的子账号列表

    private EditText searchEdit; // 搜索条件
    private DzListView resultList; // 搜索结果列表
    private LinearLayout emptyView; // 空列表提示
    private TextView nothingTipView; // 无数据提示

    /**
     * The mode is stored before the activity starts so that onCreate can read it; returnResult
     * later hands back either the chosen WdAccountInfo or null.
     */
    public static void launch(Context context, boolean selectMode, DzActivity.ResultCallback onDismiss) {
        SearchUserActivity.selectMode = selectMode;
        DzActivity.launch(SearchUserActivity.class, context, onDismiss);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Layouts.activity_search_user);

        // The order matters: accounts must be loaded before refreshList reads displayedAccounts,
        // and views must be bound before showNothingTip and refreshList touch them.
        loadAccounts();
        bindViews();
        showNothingTip();
        refreshList();
    }

    private void loadAccounts() {
        allAccounts = WdAccountConfiguration.getWdRemoteAccount().getChildWdAccountInfos().items;

        // Example: with three children of which only one isOpenAccessUser, select mode searches
        // that one account and normal mode searches all three; null entries are dropped only in
        // select mode.
        if (selectMode) {
            // 选择模式只显示开放权限的账号
            if (allAccounts != null) {
                openAccessAccounts = new ArrayList<>();
                for (WdAccountInfo account : allAccounts) {
                    if (account != null && account.isOpenAccessUser()) {
                        openAccessAccounts.add(account);
                    }
                }
            }
        } else {
            openAccessAccounts = allAccounts; // 非选择模式显示全部账号
        }

        // This starts as the same list rather than a copy; applySearch later replaces the
        // reference with a new list and never mutates it.
        displayedAccounts = openAccessAccounts; // 初始显示列表
    }

    private void bindViews() {
        searchEdit = findViewById(Ids.edit_search);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filtering runs on every keystroke, so each change repeats the full scan and
                // rebuilds the adapter.
                applySearch();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        searchEdit.setOnEditorActionListener(this::onEditorAction);
        searchEdit.setOnTouchListener(this::onEditTouch);

        resultList = findViewById(Ids.searched_label_list);
        resultList.setVisibility(View.GONE);

        emptyView = findViewById(Ids.search_empty_view);
        emptyView.setVisibility(View.GONE);
        nothingTipView = findViewById(Ids.search_nothing_tip_view);
    }

    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            // 手机键盘的“搜索”按钮
            DzSoftInput.hideKeyboard(searchEdit);
        }
        // Returning true consumes every editor action, not only the search action.
        return true;
    }

    private boolean onEditTouch(View v, MotionEvent event) {
        // 搜索文本框获取焦点并弹出键盘
        searchEdit.setFocusableInTouchMode(true);
        searchEdit.requestFocus();
        searchEdit.requestFocusFromTouch();
        DzSoftInput.showKeyboard(searchEdit);

        // The touch is consumed here after focus is forced and the keyboard is shown.
        return true;
    }

    private void showNothingTip() {
        String tip = DzConfig.getString(Strings.wd_message_no_user_was_found);
        nothingTipView.setText(tip);
    }

    private void refreshList() {
        // A null list and an empty list both lead to the empty view, whose tip text was set once
        // in showNothingTip.
        if (displayedAccounts != null && displayedAccounts.size() > 0) {
            resultList.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);

            ItemsBuilder builder = new ItemsBuilder(ItemMode.RoundedRectangle);
            buildItems(builder);

            resultList.setAdapter(builder.build());
        } else {
            // 显示空搜索结果提示
            resultList.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    private void buildItems(ItemsBuilder builder) {
        builder.beginGroup();

        // Every entry except the last is added here, and the last one is handled after the loop.
        // Example: with 3 accounts, i takes 0 and 1 here and index 2 is added below; null entries
        // get no row.
        for (int i = 0; i < displayedAccounts.size() - 1; i++) {
            final WdAccountInfo c = displayedAccounts.get(i);
            if (c == null)
                continue;

            final String userPhone = c.userPhone;
            builder.add(new ValueItem(null, c.username, userPhone, !selectMode) {
                @Override
                public void onClick(View v) {
                    if (selectMode) {
                        // 返回选中的账号
                        WdAccountInfo self = findAccountByName(itemName.toString());
                        returnResult(self);
                        finish();
                    } else {
                        // 非选择模式，打开该账号的页面
                        UserDetailActivity.show(SearchUserActivity.this, c.username, new DzActivity.ActivityCallback() {
                            @Override
                            public void onOk(Activity activity, Object data) {
                                returnResult(null);
                                finish();
                            }
                        });
                    }
                }
            });
        }

        // refreshList calls buildItems only for a non-empty list, so size - 1 is a valid index
        // here.
        final WdAccountInfo c = displayedAccounts.get(displayedAccounts.size() - 1);
        if (c != null) {
            final String userPhone = c.userPhone;
            builder.add(new ValueItem(null, c.username, userPhone, !selectMode) {
                @Override
                public void onClick(View v) {
                    if (selectMode) {
                        // 返回选中的账号
                        WdAccountInfo self = findAccountByName(itemName.toString());
                        returnResult(self);
                        finish();
                    } else {
                        // 非选择模式，打开该账号的页面
                        UserDetailActivity.show(SearchUserActivity.this, c.username, new DzActivity.ActivityCallback() {
                            @Override
                            public void onOk(Activity activity, Object data) {
                                returnResult(null);
                                finish();
                            }
                        });
                    }
                }
            });
            // endGroup is reached only when the last entry is non-null.
            builder.endGroup();
        }
    }

    /**
     * Searches allAccounts rather than the filtered list and returns the first account whose
     * username equals name; an empty name or a missing list gives null.
     */
    private WdAccountInfo findAccountByName(String name) {
        if (StringHelper.isEmpty(name) || allAccounts == null)
            return null;

        for (WdAccountInfo account : allAccounts) {
            if (account == null)
                continue;

            if (StringHelper.equalsNullable(account.username, name))
                return account;
        }

        return null;
    }

    public void onEditClearClick(View v) {
        // Setting empty text fires the TextWatcher, so the list goes back to every candidate,
        // because a filter with no keywords matches all non-null accounts.
        searchEdit.setText("");
    }

    public void onSearchClick(View v) {
        DzSoftInput.closeKeyboard(this);
        applySearch();
    }

    /**
     * 根据搜索关键词搜索匹配的账号
     */
    private void applySearch() {
        // The filter captures the search text when it is constructed, so it has to be created
        // after the text has changed.
        KeywordFilter kw = new KeywordFilter();
        List<WdAccountInfo> filteredAccounts = new ArrayList<>();

        // Filters the full candidate list, never the list currently displayed, so deleting
        // characters widens the results again.
        kw.filterInto(openAccessAccounts, filteredAccounts);

        this.displayedAccounts = filteredAccounts;
        refreshList();
    }

    /**
     * 根据搜索关键词匹配对应的账号
     */
    class KeywordFilter {
        final DzArrayList<String> keywords = new DzArrayList<>();
        final String keyword;

        KeywordFilter() {
            keyword = searchEdit.getText().toString();
            // Splits on space, tab, CR or LF, and any empty pieces are skipped, so "ab  138"
            // yields the keywords ab and 138.
            String[] ss = StringHelper.splitByAny(keyword, " \t\r\n");
            if (ss != null) {
                for (String s : ss) {
                    if (!TextUtils.isEmpty(s)) {
                        keywords.add(s);
                    }
                }
            }
        }

        void filterInto(List<WdAccountInfo> accounts, List<WdAccountInfo> outputList) {
            DzArrayList<WdAccountInfo> tempList = new DzArrayList<>();

            if (accounts != null) {
                // The scan runs over a snapshot of accounts; for an empty source, addAll returns
                // false and the loop is skipped, leaving the output unchanged.
                List<WdAccountInfo> accountsCopy = new ArrayList<>();
                if (accountsCopy.addAll(accounts)) {
                    for (WdAccountInfo a : accountsCopy) {
                        if (matchesKeywords(a)) {
                            tempList.add(a);
                        }
                    }
                }
            }

            outputList.addAll(tempList);
        }

        /**
         * Every keyword must appear in either the username or the phone. Example: the keywords
         * "li" and "138" match username "lisa" with phone "13800" but not "lisa" with phone
         * "1500". A null account never matches, and with no keywords every other account does.
         */
        boolean matchesKeywords(WdAccountInfo a) {
            if (a == null)
                return false;

            String searchStr = a.username;
            if (keywords.isEmpty())
                return true;

            for (String k : keywords) {
                if (!StringHelper.contains(searchStr, k) && !StringHelper.contains(a.userPhone, k)) {
                    return false;
                }
            }

            return true;
        }
    }
}
