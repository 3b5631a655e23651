/*
 * Lists the child accounts of the remote account and narrows them as the user types, matching
 * whitespace-separated keywords against each user's name and phone. start sets two static flags
 * before launch: singleSelect limits the list to open-access users and makes a tap return that
 * user and close, while otherwise a tap opens the user's detail screen with editable passed along.
 * loadAccounts fills the full and eligible lists, filterUsers builds a UserFilter from the current
 * text, and refreshList rebuilds the list adapter from shownAccounts. Creating an account or
 * changing a user reloads the list.
 */
package com.syrovia.weidacore.main;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.resources2.ColorResources;
import app.resources2.DrawableIds;
import app.resources2.LayoutRes;
import app.res.StringResources;
import app.resources2.ViewIds;

import app.ui.item.AccountDetailItem;

import com.syrovia.cloud.account.WdAccountConfiguration;
import com.syrovia.cloud.account.WdAccountInfo;
import com.syrovia.common.DzArrayList;
import com.syrovia.common.DzConfig;
import com.syrovia.common.StringUtils;
import com.syrovia.view.DzSoftInput;
import com.syrovia.view.DzActivity;
import com.syrovia.view.DzListView;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.autoScaleTextView.AutoScaleTextView;
import com.syrovia.view.menu.ItemMode;
import com.syrovia.view.menu.ItemsBuilder;
import com.syrovia.weidabase.main.CreateAccountPage;
import com.syrovia.weidabase.view.MyEditTextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SearchUserActivity extends DzActivity {
    private MyEditTextView searchView;
    private DzListView userList;
    private LinearLayout emptyView;
    private AutoScaleTextView createView;
    private TextView emptyTipView;
    /**
     * allAccounts is the raw child list, openAccessUsers the subset eligible for display, and
     * shownAccounts what the list draws after filtering.
     */
    private List allAccounts;
    private List openAccessUsers;
    private List shownAccounts;
    /**
     * Static, set by start before launch and read by every instance, including the row click
     * handlers.
     */
    private static boolean singleSelect;
    private static boolean editable;

    /**
     * Opens account creation; on success the accounts are reloaded and redrawn, which resets
     * shownAccounts to the unfiltered list.
     */
    private void onCreateClick() {
        ActivityCallback callback = new ActivityCallback() {
            @Override
            public void onOk(Activity activity, Object data) {
                SearchUserActivity.this.loadAccounts();
                SearchUserActivity.this.refreshList();
            }
        };
        CreateAccountPage.start(this,callback);
    }

    private void applyTexts() {
        this.emptyTipView.setText(DzConfig.getString(StringResources.wd_message_no_user_was_found));
        this.createView.setText(ResourceUtils.getString(StringResources.DzCommon_new_create));
        this.searchView.setHint(ResourceUtils.getString(StringResources.wd_login_search_members));
    }

    /**
     * Rebuilds the whole adapter on each call, so the scroll position is saved first. The first
     * visible row and its top edge offset, for example row 4 at -20, are restored after setAdapter
     * so the list does not jump. A null or empty shownAccounts shows the empty view instead.
     */
    private void refreshList() {
        if (this.shownAccounts != null && !this.shownAccounts.isEmpty()) {
            this.userList.setVisibility(View.VISIBLE);
            this.emptyView.setVisibility(View.GONE);
            ItemsBuilder builder = new ItemsBuilder(ItemMode.RoundedRectangle);
            this.buildItems(builder);
            int index = this.userList.getFirstVisiblePosition();
            View firstItem = this.userList.getChildAt(0);
            int top = firstItem != null ? firstItem.getTop() : 0;
            this.userList.setAdapter(builder.build());
            this.userList.setSelectionFromTop(index, top);
        } else {
            this.userList.setVisibility(View.GONE);
            this.emptyView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Filters openAccessUsers against the box's current text into a new list and redraws; runs on
     * every text change and on search.
     */
    private void filterUsers() {
        SearchUserActivity.UserFilter filter = new SearchUserActivity.UserFilter();
        List list = new ArrayList();
        filter.filterInto(this.openAccessUsers, list);
        this.shownAccounts = list;
        this.refreshList();
    }

    public static void start(Context context, boolean select, boolean write, ActivityCallback callback) {
        singleSelect = select;
        editable = write;
        launchActivity(SearchUserActivity.class, context, callback);
    }

    /**
     * Puts every non-null account into one group; the item's fourth argument is the negation of
     * singleSelect.
     */
    private void buildItems(ItemsBuilder builder) {
        if (this.shownAccounts != null && !this.shownAccounts.isEmpty()) {
            builder.beginGroup();
            int i = 0;

            for(; i < this.shownAccounts.size(); ++i) {
                WdAccountInfo acount = (WdAccountInfo) this.shownAccounts.get(i);
                if (acount != null) {
                    builder.add(new AccountDetailItem(null, acount, acount.userPhone, true ^ singleSelect) {
                        @Override
                        public void onClick(View v) {
                            // In single-select mode the account is looked up again in allAccounts
                            // by the row's displayed name and passed to confirm, which gets null
                            // if no username matches; the screen then closes.
                            if (SearchUserActivity.singleSelect) {
                                WdAccountInfo account = SearchUserActivity.this.findAccountByName(this.itemName.toString());
                                SearchUserActivity.this.confirm(account);
                                SearchUserActivity.this.finish();
                            } else {
                                UserDetailActivity.start(SearchUserActivity.this, acount, SearchUserActivity.editable, new ActivityCallback() {
                                    @Override
                                    public void onOk(Activity activity, Object data) {
                                        // Non-null data from the detail screen means the user
                                        // changed, so the list is reloaded; null data confirms
                                        // null and closes this screen too.
                                        if (data != null) {
                                            SearchUserActivity.this.loadAccounts();
                                            SearchUserActivity.this.refreshList();
                                        } else {
                                            SearchUserActivity.this.confirm(null);
                                            SearchUserActivity.this.finish();
                                        }
                                    }
                                });
                            }

                        }
                    });
                }
            }

            builder.endGroup();
        }
    }

    private void initViews() {
        this.searchView = this.findViewById(ViewIds.edit_search);
        this.searchView.setLeftIcon(ResourceUtils.getDrawable(DrawableIds.nav_search), ResourceUtils.getColor(ColorResources.DZ_DARK_GRAY_COLOR));
        this.searchView.setBgDrawable(ResourceUtils.getDrawable(DrawableIds.round_corner_border_search));
        // Each edit re-filters immediately. Tapping the box hides the create button, and the
        // keyboard's search key shows it again.
        this.searchView.setContentChangedListener(() -> {
            this.filterUsers();
        });
        this.searchView.setEditTextOnClickListener((v) -> {
            this.createView.setVisibility(View.GONE);
        });
        this.searchView.setSoftSearchButtonClickListener(() -> {
            this.createView.setVisibility(View.VISIBLE);
        });
        this.createView = this.findViewById(ViewIds.tv_create);
        this.createView.setOnClickListener((v) -> {
            this.onCreateClick();
        });
        this.userList = this.findViewById(ViewIds.searched_label_list);
        this.userList.setVisibility(View.GONE);
        this.emptyView = this.findViewById(ViewIds.search_empty_view);
        this.emptyView.setVisibility(View.GONE);
        this.emptyTipView = this.findViewById(ViewIds.search_nothing_tip_view);
    }

    /**
     * Returns the first non-null account whose username equals name. The inner loop skips null
     * entries and the outer loop continues until a name matches; an empty name, a null list or no
     * match gives null.
     */
    private WdAccountInfo findAccountByName(final String name) {
        if (StringUtils.isEmpty(name)) {
            return null;
        } else if (this.allAccounts == null) {
            return null;
        } else {
            Iterator iterator = this.allAccounts.iterator();

            WdAccountInfo account;
            do {
                do {
                    if (!iterator.hasNext()) {
                        return null;
                    }

                    account = (WdAccountInfo) iterator.next();
                } while (account == null);
            } while (!StringUtils.equalsNullable(account.username, name));

            return account;
        }
    }

    /**
     * In single-select mode only non-null open-access users are copied into a new list; otherwise
     * openAccessUsers is the same list object as allAccounts, nulls included. If the child list is
     * null in single-select mode, openAccessUsers keeps its previous value. shownAccounts is then
     * reset to that list without reapplying any typed filter.
     */
    private void loadAccounts() {
        this.allAccounts = WdAccountConfiguration.getWdRemoteAccount().getChildWdAccountInfos().items;
        if (singleSelect) {
            if (this.allAccounts != null) {
                this.openAccessUsers = new ArrayList();
                Iterator iterator = this.allAccounts.iterator();

                while (iterator.hasNext()) {
                    WdAccountInfo account = (WdAccountInfo) iterator.next();
                    if (account != null && account.isOpenAccessUser()) {
                        this.openAccessUsers.add(account);
                    }
                }
            }
        } else {
            this.openAccessUsers = this.allAccounts;
        }

        this.shownAccounts = this.openAccessUsers;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(LayoutRes.activity_search_user);
        this.initViews();
        this.loadAccounts();
        this.refreshList();
        this.applyTexts();
    }

    public void onEditClearClick(View view) {
        this.searchView.setInputText("");
    }

    /**
     * Hides the keyboard, then filters with the current text.
     */
    public void onSearchClick(View view) {
        DzSoftInput.hideKeyboard(this);
        this.filterUsers();
    }

    /**
     * Built fresh for each filter pass; the keyword field is read from the search box when the
     * filter is created, before the constructor body splits it.
     */
    class UserFilter {
        final DzArrayList keywords = new DzArrayList();
        final String keyword = SearchUserActivity.this.searchView.getInputText();

        UserFilter() {
            // Splits on spaces, tabs and line breaks and drops empty pieces, so "ann  138" gives
            // the keywords ann and 138.
            String[] parts = StringUtils.splitByAny(this.keyword, " \t\r\n");
            if (parts != null) {
                String[] partArray = parts;
                int count = parts.length;

                for (int index = 0; index < count; ++index) {
                    String keyword = partArray[index];
                    if (!TextUtils.isEmpty(keyword)) {
                        this.keywords.add(keyword);
                    }
                }
            }

        }

        /**
         * Works on a copy of source so the loop does not walk the account list itself; an empty
         * source makes addAll return false and nothing is matched. Matches are appended to result,
         * not written over what it already holds.
         */
        void filterInto(List source, List result) {
            DzArrayList list = new DzArrayList();
            if (source != null) {
                ArrayList copy = new ArrayList();
                if (copy.addAll(source)) {

                    Iterator iterator = copy.iterator();

                    while (iterator.hasNext()) {
                        WdAccountInfo account = (WdAccountInfo) iterator.next();
                        if (this.matches(account)) {
                            list.add(account);
                        }
                    }
                }
            }

            result.addAll(list);
        }

        /**
         * An account matches only if every keyword occurs, ignoring case, in its username or its
         * phone. With keywords ann and 138, name "Anna" and phone "1380001" match, while phone
         * "1390001" fails on 138. No keywords matches any non-null account, and null never
         * matches.
         */
        boolean matches(WdAccountInfo account) {
            if (account == null) {
                return false;
            }
            String userName = account.username;
            if (this.keywords.isEmpty()) {
                return true;
            } else {
                Iterator iterator = this.keywords.iterator();
                String key;
                do {
                    if (!iterator.hasNext()) {
                        return true;
                    }

                    key = (String) iterator.next();
                } while (StringUtils.containsIgnoreCase(userName, key) || StringUtils.containsIgnoreCase(account.userPhone, key));

                return false;
            }
        }
    }
}
