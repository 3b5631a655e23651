/*
 * Lists users and narrows the list by the words typed into the search box, filtering again on
 * every text change. The static publicVisitOnly, set by start, shapes the whole screen: it limits
 * the base list to users with public visit, marks the default access user, hides the end icon and
 * makes a row click return that user through confirm instead of opening its details. loadUsers
 * fixes the base list once; updateSearchResults filters it with a new UserFilter into
 * displayedUsers, and refreshUserList rebuilds the adapter from that list or shows the empty view.
 */
package com.syrovia.weida.main;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrovia.android.weida.R;
import com.syrovia.cloud.login.LoginManager;
import com.syrovia.cloud.user.User.UserInfo;
import com.syrovia.cloud.user.UserManager;
import com.syrovia.common.DzArrayList;
import com.syrovia.common.DzConfig;
import com.syrovia.common.StringUtils;
import com.syrovia.view.DzActivity;
import com.syrovia.view.DzListView;
import com.syrovia.view.menu.DividerItem;

import java.util.ArrayList;
import java.util.List;

public class SearchUserActivity extends DzActivity {

    /**
     * Static because start sets it before the activity exists; rows read it again when clicked.
     */
    static boolean publicVisitOnly;
    private LinearLayout emptyView;
    private TextView nothingTipView;
    EditText searchEdit;
    private DzListView userList;
    /**
     * The unfiltered list; findUserByName searches here rather than in the filtered lists.
     */
    private List<UserInfo> allUsers;

    /**
     * filteredUsers is the base list every search starts from; displayedUsers holds the current
     * result and starts equal to it.
     */
    private List<UserInfo> filteredUsers;
    private List<UserInfo> displayedUsers;

    @Override
    protected
    void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_user);
        loadUsers();
        initViews();
        setNothingTipText();
        refreshUserList();
    }

    private void initViews() {
        searchEdit = findViewById(R.id.edit_search);
        searchEdit.addTextChangedListener(new SearchUserTextWatcher(this));
        searchEdit.setOnTouchListener(new SearchUserTouchListener(this));
        userList = findViewById(R.id.searched_label_list);
        userList.setVisibility(View.GONE);

        emptyView = findViewById(R.id.search_empty_view);
        emptyView.setVisibility(View.GONE);
        nothingTipView = findViewById(R.id.search_nothing_tip_view);
    }

    private void loadUsers() {
        allUsers = UserManager.sUserManager.getUserInfos().items;
        // With publicVisitOnly set and no user list, filteredUsers stays null, so refreshUserList
        // shows the empty view and every search finds nothing.
        if (publicVisitOnly) {
            if (allUsers != null) {
                filteredUsers = new ArrayList<>();
                for (UserInfo userInfo : allUsers) {
                    if (userInfo == null) {
                        continue;
                    }
                    if (userInfo.hasPublicVisit()) {
                        filteredUsers.add(userInfo);
                    }
                }
            }
        }
        else {
            // Without the restriction, the list from UserManager is used directly rather than
            // copied.
            filteredUsers = allUsers;
        }

        displayedUsers = filteredUsers;
    }

    private void setNothingTipText() {
        nothingTipView.setText(DzConfig.getString(R.string.message_no_user_was_found));
    }

    private void refreshUserList() {
        // The null and empty checks also protect buildItems, which reads the last element and so
        // needs at least one user.
        if (displayedUsers == null || displayedUsers.size() <= 0) {
            userList.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            return;
        }

        userList.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        com.syrovia.view.menu.ItemsBuilder builder = new com.syrovia.view.menu.ItemsBuilder();
        buildItems(builder);
        // A new adapter is built on each refresh rather than the old one being updated.
        userList.setAdapter(builder.build());
    }

    final void updateSearchResults() {
        UserFilter myFilter = new UserFilter();

        List<UserInfo> labelInfoList = new ArrayList<>();

        // Each search starts from filteredUsers, so deleting text widens the results again.
        myFilter.filterInto(filteredUsers, labelInfoList);

        displayedUsers = labelInfoList;

        refreshUserList();
    }

    class UserFilter {

        final DzArrayList<String> keywords = new DzArrayList<>();
        final String searchText = searchEdit.getText().toString();

        UserFilter() {
            String[] searchKeywords = StringUtils.splitByAny(searchText, " \t\r\n");
            if (searchKeywords != null) {
                for (String k : searchKeywords) {
                    if (!TextUtils.isEmpty(k)) {
                        keywords.add(k);
                    }
                }
            }
        }

        boolean matches(UserInfo userInfo) {
            if (userInfo == null) return false;

            String name = userInfo.username;

            // No words match every non-null user, so an empty box shows the whole base list.
            if (keywords.isEmpty()) {
                return true;
            }
            for (String k : keywords) {
                if (!StringUtils.contains(name, k)) {
                    return false;
                }
            }

            return true;
        }

        void filterInto(List<UserInfo> users, List<UserInfo> infoList) {

            List<UserInfo> userInfos = new DzArrayList<>();
            if (users != null) {
                List<UserInfo> _userInfos = new ArrayList<>();
                // addAll returns false for an empty source, in which case nothing is tested and
                // infoList gains nothing.
                if (_userInfos.addAll(users)) {
                    for (UserInfo userInfo : _userInfos) {
                        if (matches(userInfo)) {
                            userInfos.add(userInfo);
                        }
                    }
                }
            }
            infoList.addAll(userInfos);
        }
    }

    public static
    void start(Context context, boolean publicVisitOnly, DzActivity.ResultCallback onActivityResultCallback) {
        // The static flag is set before launching so that loadUsers in onCreate sees it.
        com.syrovia.weida.main.SearchUserActivity.publicVisitOnly = publicVisitOnly;
        DzActivity.launch(SearchUserActivity.class, context, onActivityResultCallback);
    }

    /**
     * Returns the first user whose name equals the given one exactly, or null for an empty name, a
     * missing list or no match; duplicate names resolve to the earliest entry.
     */
    private UserInfo findUserByName(String name) {
        if (StringUtils.isEmpty(name)) {
            return null;
        }

        if (allUsers == null) {
            return null;
        }

        for (UserInfo userInfo : allUsers) {
            if (userInfo == null) {
                continue;
            }
            if (StringUtils.equalsNullable(userInfo.username, name)) {
                return userInfo;
            }
        }

        return null;
    }

    private void buildItems(com.syrovia.view.menu.ItemsBuilder builder) {
        builder.beginSection();
        String defaultUser = LoginManager.getLoginResult().defaultUser;
        // Every user except the last gets a row and a divider; for example, three users give row,
        // divider, row, divider, and then the last row added below. A null entry is skipped
        // together with its divider.
        for (int i=0, size=displayedUsers.size()-1; i < size; ++i) {
            UserInfo userInfo = displayedUsers.get(i);
            if (userInfo == null) {
                continue;
            }
            String flag = "";
            // The default-user flag is shown only in public-visit mode, where it compares the
            // login's defaultUser with the user ID.
            if (publicVisitOnly && StringUtils.equalsNullable(defaultUser, userInfo.userID)) {
                flag = DzConfig.getString(R.string.flag_default_access_user);
            }
            builder.add(new UserListItem(
                    this,
                    null,
                    userInfo.username,
                    flag,
                    !publicVisitOnly,
                    true));
            builder.add(new DividerItem());
        }

        // the last user is added without a trailing divider
        UserInfo userInfo = displayedUsers.get(displayedUsers.size()-1);
        if (userInfo == null) {
            return;
        }
        String flag = "";
        if (publicVisitOnly && StringUtils.equalsNullable(LoginManager.getLoginResult().defaultUser, userInfo.userID)) {
            flag = DzConfig.getString(R.string.flag_default_access_user);
        }
        builder.add(new LastUserListItem(
                this,
                null,
                userInfo.username,
                flag,
                !publicVisitOnly,
                true));
        builder.endSection();
    }


    /**
     * Typing filters the users at once.
     */
    static class SearchUserTextWatcher extends com.syrovia.weida.view.AfterTextWatcher {
        private final SearchUserActivity activity;

        SearchUserTextWatcher(SearchUserActivity activity) {
            this.activity = activity;
        }

        @Override
        public void afterTextChanged(android.text.Editable s) {
            activity.updateSearchResults();
        }
    }

    static class SearchUserTouchListener implements View.OnTouchListener {
        private final SearchUserActivity activity;

        SearchUserTouchListener(SearchUserActivity activity) {
            this.activity = activity;
        }

        @Override
        public boolean onTouch(View v, android.view.MotionEvent event) {
            activity.searchEdit.setCursorVisible(true);
            return false;
        }
    }

    /**
     * A user row: when picking the default access user the user is returned to the caller,
     * otherwise its details open.
     */
    static class UserListItem extends com.syrovia.view.menu.ValueItem {
        protected final SearchUserActivity activity;
        protected final String userName;

        UserListItem(SearchUserActivity activity, Object key, String userName, Object flag, boolean showEndIcon, boolean enabled) {
            super(key, userName, flag, showEndIcon);
            this.activity = activity;
            this.userName = userName;
        }

        @Override
        public void onClick(View v) {
            // The flag is read at click time; confirm receives the UserInfo found by name, or null
            // if no user has that name.
            if (publicVisitOnly) {
                activity.confirm(activity.findUserByName(userName));
            } else {
                UserDetailActivity.start(activity, userName, null);
            }
        }
    }

    /**
     * The last user row of the list (added without a divider after it).
     */
    static class LastUserListItem extends UserListItem {
        LastUserListItem(SearchUserActivity activity, Object key, String userName, Object flag, boolean showEndIcon, boolean enabled) {
            super(activity, key, userName, flag, showEndIcon, enabled);
        }
    }
}
