/*
 * Lets the user pick one or more users of the logged-in account as upload targets. init loads the
 * account's users, looks up the views and shows the list or an empty view. Typing in the search
 * box filters by whitespace-separated keywords that must all occur in the user name. Taps toggle
 * user IDs in selectedUsers, and updateButtons keeps exactly one title button visible: confirm,
 * search or new user. A login change reloads the users through a handler registered in onCreate
 * and removed in onDestroy. Confirming hands the selected IDs to the result callback.
 */
package com.syrovia.weida.main;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.syrovia.android.weida.R;
import com.syrovia.cloud.login.LoginManager;
import com.syrovia.cloud.user.User;
import com.syrovia.cloud.user.UserManager;
import com.syrovia.common.DzArrayList;
import com.syrovia.common.DzConfig;
import com.syrovia.common.StringUtils;
import com.syrovia.view.DzActivity;
import com.syrovia.view.DzListView;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.ios.IOSImageView;
import com.syrovia.view.ios.IOSTextView;
import com.syrovia.view.menu.ItemCheckBoxValue;
import com.syrovia.view.menu.ItemsBuilder;
import com.syrovia.weida.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 用于选择上传给哪个标签库的 activity
 */
public class UploadSelectUserActivity extends BaseActivity {

    /**
     * Kept so onDestroy can remove the same handler from LoginManager.piLoginChanged.
     */
    protected Handler loginHandler;
    EditText searchEdit;
    /**
     * 当前是否处于搜索模式
     **/
    boolean searchMode;

    /**
     * 搜索按钮
     **/
    IOSImageView searchButton;
    /**
     * 确认按钮
     **/
    private IOSTextView confirmButton;

    /**
     * 新增标签库按钮
     **/
    private IOSTextView newUserButton;

    private DzListView resultList;

    /**
     * 未搜索到标签库时显示
     **/
    private View emptyView;

    private TextView tipView;
    /**
     * 已经用于选中的标签库
     **/
    final List<String> selectedUsers = new ArrayList<>();

    /**
     * The account's full user list; filteredUsers is a filtered copy of it, or the same list
     * before any filtering.
     */
    private List<User.UserInfo> allUsers;
    private List<User.UserInfo> filteredUsers;


    private void initViews() {

        searchEdit = (EditText) findViewById(R.id.edit_search);
        // Every text change filters the users and switches to search mode.
        searchEdit.addTextChangedListener(new SearchTextWatcher(this));
        searchEdit.setOnTouchListener(new SearchTouchListener(this));

        searchButton = (IOSImageView) findViewById(R.id.title_btn_search);
        searchButton.setVisibility(View.GONE);
        confirmButton = (IOSTextView) findViewById(R.id.title_btn_confirm);
        confirmButton.setVisibility(View.GONE);

        newUserButton = (IOSTextView) findViewById(R.id.title_btn_new_user);
        newUserButton.setVisibility(View.VISIBLE);

        resultList = (DzListView) findViewById(R.id.searched_label_list);
        resultList.setVisibility(View.GONE);
        resultList.setChoiceMode(DzListView.CHOICE_MODE_MULTIPLE);
        resultList.setOnItemClickListener(itemClickListener);


        emptyView = findViewById(R.id.empty_view);
        emptyView.setVisibility(View.GONE);

        tipView = findViewById(R.id.tip_content);
    }

    private void loadUsers() {
        // filteredUsers points at the same list, so nothing is filtered until filterUsers runs.
        allUsers = UserManager.sUserManager.getUserInfos().items;
        filteredUsers = allUsers;
    }

    private void initTexts() {
        tipView.setText(DzConfig.getString(R.string.message_no_user_was_found));
        confirmButton.setText(ResourceUtils.getString(R.string.str_ok));
        newUserButton.setText(ResourceUtils.getString(R.string.str_new));
    }

    /**
     * Exactly one button shows: confirm while any user is selected, otherwise search in search
     * mode, otherwise new user.
     */
    final void updateButtons() {
        if (selectedUsers.size() > 0) {
            confirmButton.setVisibility(View.VISIBLE);
            newUserButton.setVisibility(View.GONE);
            searchButton.setVisibility(View.GONE);
        } else {
            confirmButton.setVisibility(View.GONE);
            if (searchMode) {
                newUserButton.setVisibility(View.GONE);
                searchButton.setVisibility(View.VISIBLE);
            } else {
                newUserButton.setVisibility(View.VISIBLE);
                searchButton.setVisibility(View.GONE);
            }
        }
    }

    private void refreshList() {
        // With no users to show, the list is hidden and the empty view shown; the list keeps its
        // previous adapter, which is not rebuilt.
        if (filteredUsers == null || filteredUsers.size() <= 0) {
            resultList.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            resultList.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);

            final ItemsBuilder ib = new ItemsBuilder();
            fillItems(ib);
            resultList.setAdapter(ib.build());
        }
    }

    /**
     * An inner class whose text field reads searchEdit when it is created, so each filterUsers
     * call uses the text as it is at that moment.
     */
    class KeywordFilter {
        final DzArrayList<String> keywords = new DzArrayList<>();
        final String text = searchEdit.getText().toString();

        KeywordFilter() {
            // Splits on spaces, tabs and line breaks and drops empty pieces, so "ab  cd" gives
            // [ab, cd] and blank text gives no keywords.
            final String[] arr = StringUtils.splitByAny(text, " \t\r\n");
            if (arr != null) {
                for (final String s : arr) {
                    if (!TextUtils.isEmpty(s)) {
                        keywords.add(s);
                    }
                }
            }
        }

        /**
         * A null user never matches; with no keywords every user matches; otherwise the name must
         * contain every keyword. With [ab, cd], "abxcd" matches and "abx" does not.
         */
        boolean matches(final User.UserInfo useInfo) {
            if (useInfo == null) {
                return false;
            }

            final String name = useInfo.username;

            if (keywords.isEmpty())
                return true;

            for (final String s : keywords) {
                if (!StringUtils.contains(name, s)) {
                    return false;
                }
            }

            return true;
        }

        /**
         * Appends the matching users to results in list order, walking a copy of list; a null or
         * empty list adds nothing.
         */
        void filterInto(List<User.UserInfo> list, final List<User.UserInfo> results) {
            final DzArrayList<User.UserInfo> filtered = new DzArrayList<>();

            if (list != null) {
                final List<User.UserInfo> copy = new ArrayList<>();
                if (copy.addAll(list)) {
                    for (final User.UserInfo label : copy) {
                        if (matches(label)) {
                            filtered.add(label);
                        }
                    }
                }
            }
            results.addAll(filtered);
        }
    }

    /**
     * A new list replaces filteredUsers, so filtering never changes allUsers.
     */
    final void filterUsers() {
        final KeywordFilter filter = new KeywordFilter();
        final List<User.UserInfo> newFiltered = new ArrayList<>();
        filter.filterInto(allUsers, newFiltered);
        filteredUsers = newFiltered;
        refreshList();
    }

    /**
     * loadUsers has to run before refreshList, and initViews before initTexts and refreshList,
     * because they use the views it looks up.
     */
    public void init() {
        loadUsers();
        initViews();
        initTexts();
        refreshList();
    }

    /**
     * Nothing happens with no selection or no callback; otherwise the selected IDs go to the
     * callback and the screen closes.
     */
    public void onConfirmClick(final View v) {
        if (callback != null && selectedUsers.size() > 0) {
            callback.onOk(this, selectedUsers);
            finish();
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // the version's own layout: the main program's activity_upload_select_user holds other views
        setContentView(R.layout.version_activity_upload_select_user);
        init();
        // Registered after init, so the handler finds the views already set up.
        LoginManager.piLoginChanged.addHandler((loginHandler = new LoginChangeHandler(this, getMainLooper())));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the handler stops later login changes from reaching this closed activity.
        LoginManager.piLoginChanged.removeHandler(loginHandler);
    }

    public void onEditClearClick(final View v) {
        searchEdit.setText("");
    }

    public void onNewUserClick(final View v) {
        NewUserActivity.launch(this, null);
    }

    public void onSearchClick(final View v) {
        // Tapping search leaves search mode, so with no selection the new-user button shows again.
        searchMode = false;
        filterUsers();
        updateButtons();
    }

    /**
     * Field initializers run before onCreate, so the listener exists by the time initViews
     * installs it.
     */
    private AdapterView.OnItemClickListener itemClickListener = new UserItemClickListener(this);

    /**
     * Receives the IDs of the users picked as upload targets.
     */
    public interface OnSelectListener {
        void onSelect(List<String> userIds);
    }

    /**
     * Wraps the listener so that only a List result is passed on, cast to user ID strings; with a
     * null listener the result is dropped.
     */
    public static void start(final Context context, final OnSelectListener listener) {
        start(context, new DzActivity.ResultCallback() {
            @Override
            @SuppressWarnings("unchecked")
            public void onResult(android.app.Activity activity, Object data) {
                if (listener != null && data instanceof List) {
                    listener.onSelect((List<String>) data);
                }
            }
        });
    }

    public static void start(final Context context, final DzActivity.ResultCallback listener) {
        DzActivity.launch(UploadSelectUserActivity.class, context, listener);
    }

    /**
     * Each row gets the user both as its data and as its tag.
     */
    private void fillItems(final ItemsBuilder ib) {
        ib.beginSection();
        for (User.UserInfo tag : filteredUsers) {
            ib.add(new UserItem(this,
                    tag, tag));
        }
        ib.endSection();
    }

    /**
     * Typing filters the users at once and switches to search mode.
     */
    static class SearchTextWatcher extends com.syrovia.weida.view.AfterTextWatcher {
        private final UploadSelectUserActivity activity;

        SearchTextWatcher(UploadSelectUserActivity activity) {
            this.activity = activity;
        }

        @Override
        public void afterTextChanged(android.text.Editable s) {
            activity.searchMode = true;
            activity.filterUsers();
            activity.updateButtons();
        }
    }

    static class SearchTouchListener implements View.OnTouchListener {
        private final UploadSelectUserActivity activity;

        SearchTouchListener(UploadSelectUserActivity activity) {
            this.activity = activity;
        }

        @Override
        public boolean onTouch(View v, android.view.MotionEvent event) {
            // Returning false lets the EditText still handle the touch itself, such as focus and
            // cursor placement.
            activity.searchMode = true;
            activity.updateButtons();
            return false;
        }
    }

    /**
     * A login change reloads the users of the account.
     */
    static class LoginChangeHandler extends Handler {
        private final UploadSelectUserActivity activity;

        LoginChangeHandler(UploadSelectUserActivity activity, android.os.Looper looper) {
            super(looper);
            this.activity = activity;
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            // Reloads first and filters second, so the current search text applies to the new
            // account's users.
            activity.loadUsers();
            activity.filterUsers();
        }
    }

    /**
     * A tap on a user selects or deselects it as an upload target.
     */
    static class UserItemClickListener implements AdapterView.OnItemClickListener {
        private final UploadSelectUserActivity activity;

        UserItemClickListener(UploadSelectUserActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Any item that is not a UserItem is ignored.
            Object item = parent.getItemAtPosition(position);
            if (!(item instanceof UserItem)) {
                return;
            }
            UserItem userItem = (UserItem) item;
            String userID = userItem.user.userID;
            // Toggles by user ID, so a selection survives refiltering: when rows are rebuilt,
            // UserItem's constructor checks selectedUsers again.
            if (activity.selectedUsers.contains(userID)) {
                activity.selectedUsers.remove(userID);
            } else {
                activity.selectedUsers.add(userID);
            }
            userItem.setValue(activity.selectedUsers.contains(userID));
            activity.updateButtons();
        }
    }

    /**
     * A user row: the user name, checked while the user is selected.
     */
    static class UserItem extends ItemCheckBoxValue {
        final User.UserInfo user;

        UserItem(UploadSelectUserActivity activity, User.UserInfo user, Object tag) {
            // The box starts checked when the user's ID is already in selectedUsers.
            super(null, user.username, activity.selectedUsers.contains(user.userID));
            this.user = user;
            setTag(tag);
        }

        /**
         * The list's item click handles a tap on this row.
         */
        @Override
        protected boolean isClickable() {
            return false;
        }
    }
}
