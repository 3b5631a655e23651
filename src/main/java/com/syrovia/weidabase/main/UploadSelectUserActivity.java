/*
 * Lists the remote account's child accounts as checkable rows, so one or more can be picked, with
 * a keyword search and a button to create a new account. The selection is a list of user IDs
 * shared by the row click listener, the row builders and confirm. A click redraws only its own
 * row, while a search rebuilds the list from the full set of child accounts. reload reads the
 * accounts, rebinds the texts, sets the buttons and rebuilds the list. It runs on create, on a
 * logged-in-account message, and after an account is created, whose name is then preselected.
 * Confirm hands the ID list to the launch callback and closes the screen.
 */
package com.syrovia.weidabase.main;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import app.res.ColorResources;
import app.res.DrawableIds;
import res.LayoutIds;
import app.res.StringResources;
import app.res.ViewIds;
import app.ui.item.AccountItem;

import com.syrovia.cloud.account.WdAccount;
import com.syrovia.cloud.account.WdAccountConfiguration;
import com.syrovia.cloud.account.WdAccountInfo;
import com.syrovia.common.DzArrayList;
import com.syrovia.common.DzConfig;
import com.syrovia.common.StringUtils;
import com.syrovia.view.DzSoftInput;
import com.syrovia.view.DzActivity;
import com.syrovia.view.DzListView;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.ios.IOSTextView;
import com.syrovia.view.menu.ItemMode;
import com.syrovia.view.menu.ItemsBuilder;
import com.syrovia.view.menu.MenuItem;
import com.syrovia.weidabase.base.BaseActivity;
import com.syrovia.weidabase.view.MyEditTextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class UploadSelectUserActivity extends BaseActivity {

    /**
     * Passed to the callback on confirm. users is the activity's own selection list of user IDs,
     * not a copy.
     */
    public static class SelectResult {

        public List users;
    }

    private MyEditTextView searchEdit;
    private IOSTextView confirmButton;
    private IOSTextView newUserButton;
    private DzListView resultList;
    private View emptyView;
    private TextView tipText;
    private List childAccounts;
    private List shownAccounts;
    /**
     * User IDs of the checked accounts. Every add is guarded by a contains check, so no ID appears
     * twice. Since the list is never replaced, checks survive searches and reloads.
     */
    private final List selectedUserIds = new ArrayList();
    /**
     * Name returned by the create-account page. It drives preselection and is cleared at the end
     * of reload.
     */
    private String searchKeyword;
    /**
     * When true and nothing is selected, updateButtons hides the new-user button as well as
     * confirm.
     */
    private boolean searchActive;
    protected Handler loginHandler;
    /**
     * Toggles the clicked account's ID, then updates the buttons and redraws only this row,
     * without rebuilding the adapter.
     */
    private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView parent, View view, int position, long id) {
            AccountItem item = (AccountItem) parent.getItemAtPosition(position);
            final WdAccountInfo info = item.getAccountInfo();
            if(selectedUserIds.contains(info.userID)){
                selectedUserIds.remove(info.userID);
            }else{
                selectedUserIds.add(info.userID);
            }
            searchActive = false;
            updateButtons();
            item.setChecked(selectedUserIds.contains(info.userID));
            item.refreshView();
        }
    };

    private void bindTexts() {
        tipText.setText(DzConfig.getString(StringResources.wd_message_no_user_was_found));
        confirmButton.setText(ResourceUtils.getString(StringResources.DzCommon_confirm));
        newUserButton.setText(ResourceUtils.getString(StringResources.DzCommon_new_create));
        searchEdit.setHint(ResourceUtils.getString(StringResources.wd_login_search_members));
    }

    /**
     * Confirm shows whenever anything is selected, and this method never shows both buttons at
     * once.
     */
    private void updateButtons() {
        if (!selectedUserIds.isEmpty()) {
            confirmButton.setVisibility(View.VISIBLE);
            newUserButton.setVisibility(View.GONE);
        } else {
            confirmButton.setVisibility(View.GONE);
            if (searchActive) {
                newUserButton.setVisibility(View.GONE);
            } else {
                newUserButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * A null or empty result swaps the list for the empty view, which holds the no-user tip.
     */
    private void refreshResults() {
        if (shownAccounts == null || shownAccounts.isEmpty()) {
            resultList.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            return;
        }
        resultList.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        ItemsBuilder accountsBuilder = new ItemsBuilder(ItemMode.RoundedRectangle);
        buildItems(accountsBuilder);
        resultList.setAdapter(accountsBuilder.build());
    }

    /**
     * Filters the full childAccounts rather than the rows on screen, so a shorter keyword brings
     * hidden accounts back.
     */
    private void searchAccounts() {
        AccountFilter filter = new AccountFilter();
        List result = new ArrayList();
        filter.filterInto(childAccounts, result);
        shownAccounts = result;
        refreshResults();
    }

    public static void start(Context context, DzActivity.ActivityCallback callback) {
        DzActivity.launchActivity(UploadSelectUserActivity.class, context, callback);
    }

    /**
     * Null entries are skipped. Each row's isChecked reads selectedUserIds live, and setChecked
     * sets the starting state from the same list. A row whose username equals searchKeyword is
     * added to the selection here.
     */
    private void buildItems(ItemsBuilder result) {
        result.beginGroup();
        for (Iterator accountIterator = shownAccounts.iterator(); accountIterator.hasNext(); ) {
            final WdAccountInfo info = (WdAccountInfo) accountIterator.next();
            if (info == null) {
                continue;
            }
            MenuItem item = new AccountItem(info) {
                @Override
                public boolean isChecked() {
                    return selectedUserIds.contains(info.userID);
                }
            };
            // An account whose name equals the name just created is auto-selected when the list is
            // built during the reload that follows its creation.
            if(!StringUtils.isEmpty(searchKeyword) && StringUtils.equalsNullable(searchKeyword, info.username)){
                if(!selectedUserIds.contains(info.userID)){
                    selectedUserIds.add(info.userID);
                }
            }
            item.setChecked(selectedUserIds.contains(info.userID));
            result.add(item);
        }

        result.endGroup();
    }

    /**
     * searchKeyword is cleared last, because both loadAccounts and the row building in
     * refreshResults compare names against it.
     */
    public void reload() {
        loadAccounts();
        bindTexts();
        updateButtons();
        refreshResults();
        searchKeyword = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(LayoutIds.activity_upload_select_user);
        initViews();
        reload();
        // The handler runs on the main looper, so a reload caused by a login change updates views
        // on the UI thread. It is removed again in onDestroy.
        WdAccount.piLoginChanged.addHandler(loginHandler = new Handler(this.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case WdAccount.WhatLoggedInAccount:
                        UploadSelectUserActivity.this.reload();
                        break;
                }
            }
        });
    }

    /**
     * Without a callback or a selection it returns and the screen stays open.
     */
    public void onConfirmClick(View view) {

        if (this.callback == null || selectedUserIds.isEmpty() ) {
            return;
        }
        UploadSelectUserActivity.SelectResult result = new UploadSelectUserActivity.SelectResult();
        result.users = selectedUserIds;
        this.callback.onOk(this, result);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        WdAccount.piLoginChanged.removeHandler(loginHandler);
    }

    /**
     * Only a String result is used. It becomes searchKeyword, and reload then selects the account
     * with that name.
     */
    public void onNewUserClick(View view) {
        CreateAccountPage.start(this, new DzActivity.ActivityCallback() {

            @Override
            public void onOk(Activity act, Object result) {
                if (result instanceof String) {
                    searchKeyword = (String) result;
                    UploadSelectUserActivity.this.reload();
                }
            }
        });
    }

    /**
     * Hides the keyboard, refilters with the current text, then updates the buttons with
     * searchActive cleared.
     */
    public void onSearchClick(View view) {
        searchActive = false;
        DzSoftInput.hideSoftInput(this);
        searchAccounts();
        updateButtons();
    }

    /**
     * Every text change refilters the list. Tapping the field hides both buttons. The keyboard's
     * search key shows exactly one of them, chosen by whether anything is selected, without
     * touching searchActive.
     */
    private void initViews() {
        searchEdit = (MyEditTextView) findViewById(ViewIds.upload_select_user_edit_search);
        searchEdit.setLeftIcon(ResourceUtils.getDrawable(DrawableIds.nav_search), ResourceUtils.getColor(ColorResources.DZ_DARK_GRAY_COLOR));
        searchEdit.setBgDrawable(ResourceUtils.getDrawable(DrawableIds.round_corner_border_search));
        searchEdit.setContentChangedListener(() -> searchAccounts());
        searchEdit.setEditTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                newUserButton.setVisibility(View.GONE);
                confirmButton.setVisibility(View.GONE);
            }
        });
        searchEdit.setSoftSearchButtonClickListener(() -> {
            if (selectedUserIds != null && !selectedUserIds.isEmpty()) {
                confirmButton.setVisibility(View.VISIBLE);
                newUserButton.setVisibility(View.GONE);
            }else{
                newUserButton.setVisibility(View.VISIBLE);
                confirmButton.setVisibility(View.GONE);
            }
        });

        confirmButton = (IOSTextView) findViewById(ViewIds.title_btn_confirm);
        confirmButton.setVisibility(View.GONE);

        newUserButton = (IOSTextView) findViewById(ViewIds.title_btn_new_user);
        newUserButton.setVisibility(View.VISIBLE);

        resultList = (DzListView) findViewById(ViewIds.searched_label_list);
        resultList.setVisibility(View.GONE);
        // Each row's checked look comes from selectedUserIds through the AccountItem, which is
        // kept in step by the click listener.
        resultList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        resultList.setOnItemClickListener(itemClickListener);


        emptyView = this.findViewById(ViewIds.empty_view);
        emptyView.setVisibility(View.GONE);

        tipText = (TextView) this.findViewById(ViewIds.tip_content);
    }

    /**
     * Reads the child accounts again and preselects the first account whose username equals
     * searchKeyword and is not already selected. shownAccounts becomes the full list, so after a
     * reload every account is shown, whatever the search field holds.
     */
    private void loadAccounts() {
        childAccounts = WdAccountConfiguration.getWdRemoteAccount().getChildWdAccountInfoList();
        if(!StringUtils.isEmpty(searchKeyword) && childAccounts !=null && !childAccounts.isEmpty()){
            //默认选中名字相同的用户
            Iterator iterator = childAccounts.iterator();
            while(iterator.hasNext()){
                WdAccountInfo info = (WdAccountInfo) iterator.next();
                if(info!=null && StringUtils.equalsNullable(searchKeyword, info.username)
                        && !selectedUserIds.contains(info.userID)){
                    selectedUserIds.add(info.userID);
                    break;
                }
            }
        }
        shownAccounts = childAccounts;
    }

    /**
     * Reads the search text once, at construction, and splits it on spaces, tabs and line breaks,
     * keeping only the non-empty pieces as keywords.
     */
    class AccountFilter {

        final DzArrayList keywords;
        final String inputText;

        AccountFilter() {
            keywords = new DzArrayList();
            inputText = searchEdit.getInputText();
            String regex = " \t\r\n";
            String[] split = StringUtils.splitByAny(inputText, regex);
            if (split != null) {
                String[] keys = split;
                for (int i = 0; i < keys.length; i++) {
                    String s = keys[i];
                    if (!TextUtils.isEmpty(s)) {
                        keywords.add(s);
                    }
                }
            }
        }

        /**
         * Appends the matches to results in account order. A null or empty list adds nothing,
         * because addAll on an empty copy returns false and the loop is skipped.
         */
        void filterInto(List accounts, List results) {
            List result = new DzArrayList<>();
            if (accounts != null) {
                List accountsCopy = new ArrayList();
                if (accountsCopy.addAll(accounts)) {
                    Iterator it = accountsCopy.iterator();
                    while (it.hasNext()) {
                        WdAccountInfo account = (WdAccountInfo) it.next();
                        if (this.matches(account)) {
                            result.add(account);
                        }
                    }
                }
            }
            results.addAll(result);
        }

        /**
         * A non-null account matches when its username contains every keyword, ignoring case, and
         * it also matches when there are no keywords. The loop returns true once the keywords run
         * out and false at the first keyword not found. Example: keywords "an" and "li" match
         * "Anli" but not "Ann".
         */
        boolean matches(WdAccountInfo account) {
            if (account == null) {
                return false;
            }
            String username = account.username;
            if (keywords.isEmpty()) {
                return true;
            } else {
                Iterator it = keywords.iterator();
                do {
                    if (!it.hasNext()) {
                        return true;
                    }
                } while (StringUtils.containsIgnoreCase(username, (String) it.next()));
            }
            return false;
        }
    }
}
