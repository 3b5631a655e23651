/*
 * Shows and edits one account picked by user name from the user list that UserManager already
 * holds, and sends the changes to the server through UserManager. show() stores the name in a
 * static field and opens a list activity, and onPostCreate then runs refreshView. refreshView
 * looks the name up to fill the phone, email and flag fields, then builds the rows, whose edit
 * dialogs write back into those same fields. Saving the name, phone and email chains into saving
 * the flag, while passwords, deletion and logging in as the user run on their own from their rows,
 * each wrapped by the one shared waiting dialog.
 */
package com.syrovia.weidabase.main;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.syrovia.cloud.login.Login;
import com.syrovia.cloud.login.LoginManager;
import com.syrovia.cloud.user.User;
import com.syrovia.cloud.user.UserManager;
import com.syrovia.common.DzApplication;
import com.syrovia.common.DzConfig;
import com.syrovia.common.DzString;
import com.syrovia.common.ToastUtils;
import com.syrovia.view.DzActivity;
import com.syrovia.view.DzAlertDialog;
import com.syrovia.view.DzListViewActivity;
import com.syrovia.view.DzListViewClient;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.alertView.view.AlertView;
import com.syrovia.view.ios.IOSStyleView;
import com.syrovia.view.menu.ItemCommonView;
import com.syrovia.view.menu.ItemIosSwitcherValue;
import com.syrovia.view.menu.ItemMode;
import com.syrovia.view.menu.ItemsBuilder;
import com.syrovia.weidabase.R;
import com.syrovia.weidabase.view.ItemTextView;

import java.util.List;

public class UserDetailActivity extends DzListViewClient {
    /**
     * Static, so it is the value handed over from show() to the instance created right after it,
     * and it is shared by any other instance of this screen; the name dialog overwrites it as
     * well.
     */
    private static String mUserName;

    /**
     * Flag value to send on save; bit 0 is set or cleared by the public-access switch, and every
     * other bit is kept from mUserFlag.
     */
    private int mNewUserFlag;
    private int mUserFlag;
    private String mUserPhone;
    private String mUserEmail;
    private String mManagePassword;
    private String mUserPassword;
    private User.UserInfo mUserInfo;

    /**
     * Created on first use by showWaitingDialog and reused for every later request from this
     * screen.
     */
    private Dialog waittingDialog;

    /**
     * The constructor is private, so this is the way in; the name must be stored before the client
     * is built because refreshData reads it during onPostCreate.
     */
    public static void show(Context context, String userName, DzActivity.ActivityCallback listener) {
        mUserName = userName;
        DzListViewActivity.show(context, new UserDetailActivity(listener));
    }

    private UserDetailActivity(DzActivity.ActivityCallback listener) {
        super(listener);
    }

    @Override
    public void onPostCreate(DzActivity activity, Bundle savedInstanceState) {
        super.onPostCreate(activity, savedInstanceState);
        // With no host activity there is nothing to set a title or list on, so the view is not
        // built.
        if (mActivity == null) {
            return;
        }
        refreshView();
    }

    @Override
    public void onTitleOption3Click(View v) {
        // An empty name is refused with a toast, and nothing is sent.
        if (!DzString.isEmpty(mUserName)) {
            // mUserInfo stays null when refreshData found no user with this name, and without its
            // userID no request can be made.
            if (mUserInfo == null) {
                return;
            }

            String loginID = LoginManager.getLoginResult().loginID;
            String userID = mUserInfo.userID;
            // Empty values are turned into "" so that the request gets an empty string, and never
            // null.
            if (DzString.isEmpty(mUserPhone)) {
                mUserPhone = "";
            }
            if (DzString.isEmpty(mUserEmail)) {
                mUserEmail = "";
            }

            // Name, phone and email go in one request; the flag request is made only from its
            // onSuccess, so a failed first step never changes the flag.
            UserManager.sUserManager.reviseUserName(loginID, userID, mUserName, mUserPhone, mUserEmail, "",
                new UserManager.OnTreatedCallback() {
                    @Override
                    public void onStart() {
                        showWaitingDialog();
                    }

                    @Override
                    public void onSuccess() {
                        // Sends the new flag, then the old one; both are turned into decimal
                        // strings by concatenation, e.g. 6 becomes "6".
                        UserManager.sUserManager.reviseUserFlag(loginID, userID, mNewUserFlag + "", mUserFlag + "",
                            new UserManager.OnTreatedCallback() {
                                @Override
                                public void onStart() {
                                    // Do Nothing
                                }

                                @Override
                                public void onSuccess() {
                                    // The screen closes only after both requests have succeeded;
                                    // on either failure it stays open with the edits kept.
                                    dismissWaitingDialog();
                                    mActivity.finish();
                                }

                                @Override
                                public void onFailed(Object tipMsg) {
                                    dismissWaitingDialog();
                                }
                            });
                    }

                    @Override
                    public void onFailed(Object tipMsg) {
                        dismissWaitingDialog();
                    }
                });
        } else {
            ToastUtils.show(DzConfig.getString(R.string.DzDataController_enter_user_name));
        }
    }


    /**
     * Data must be loaded before the list is built, because each row reads the phone, email and
     * flag fields at the moment it is created.
     */
    private void refreshView() {
        this.refreshData();
        this.refreshContent();
        this.refreshList();
    }

    private void refreshData() {
        List<User.UserInfo> users = UserManager.sUserManager.getUserInfos().items;
        if (users != null) {
            // Picks the first entry whose username equals mUserName, skipping null entries.
            for (User.UserInfo user : users) {
                if (user == null) {
                    continue;
                }
                if (DzString.equals(user.username, mUserName)) {
                    this.mUserInfo = user;
                    break;
                }
            }
        }

        // If no user matched, phone, email and both flags keep their earlier values (null or 0 on
        // first load).
        if (this.mUserInfo != null) {
            this.mUserPhone = this.mUserInfo.userPhone;
            this.mUserEmail = this.mUserInfo.userEmail;
            this.mUserFlag = this.mUserInfo.userFlag;

            // Starts mNewUserFlag at the value the switch would produce for the current state, so
            // saving without touching it keeps bit 0 as the switch shows. E.g. flag 6 with public
            // visit gives 6 & ~1 = 6; without it gives 6 | 1 = 7.
            if (mUserInfo.hasPublicVisit()) {
                this.mNewUserFlag = this.mUserFlag & ~1;
            } else {
                this.mNewUserFlag = this.mUserFlag | 1;
            }
        }
    }

    private void refreshContent() {
        mActivity.setTitle(R.string.wd_user_detail);
        // The third title option is the save button handled in onTitleOption3Click.
        mActivity.setOption3Text(R.string.DzCommon_save);
    }

    private void refreshList() {
        // 创建数据项列表生成器
        ItemsBuilder builder = new ItemsBuilder(ItemMode.RoundedRectangle);
        // The sections appear in this order; the public-access one may add nothing.
        this.addLoginUserSection(builder);
        this.addUserSection(builder);
        this.addUserOpenAccessSection(builder);
        this.addFactoryPasswordSection(builder);
        this.addManagePasswordSection(builder);
        this.addDeleteActionSection(builder);

        mListView.setAdapter(builder.getAdapter());
    }


    private void addLoginUserSection(ItemsBuilder builder) {
        builder.beginNoDividerGroup();
        builder.addNoDivider(new ItemTextView(R.string.wd_view_the_user_template, R.color.iOS_darkGary_color) {
            @Override
            public void onClick(View v) {
                // The login switch is done under the application-wide lock, so it cannot
                // interleave with other code that holds the same lock.
                synchronized (DzApplication.lock) {
                    Login.LoginStatus loginStatus = LoginManager.getLoginStatus();
                    // Logs in again with the current factory name and the password typed for the
                    // current login, but with this user's name.
                    LoginManager.login(loginStatus.loginResult.factoryName, mUserName, loginStatus.inputPassword,
                        false);
                    // Reports success to the caller with no result before closing.
                    onOk(mActivity, null);
                    mActivity.finish();
                }
            }
        });
        builder.endNoDividerGroup();
    }

    private void addUserSection(ItemsBuilder builder) {
        builder.beginNoDividerGroup();
        // The row shows the name as it was when the list was built; setValue in the dialog updates
        // the visible text afterwards.
        builder.addNoDivider(new ItemCommonView(null, DzConfig.getString(R.string.DzDataController_linfo_user_name),
            mUserName, true) {
            @Override
            public void onClick(View v) {
                final EditText et = new EditText(mActivity);
                et.setText(mUserName);

                AlertView alertView = new AlertView(ResourceUtils.getString(R.string.DzDataController_linfo_user_name),
                    null, ResourceUtils.getString(R.string.DzCommon_cancel),
                    new String[]{ResourceUtils.getString(R.string.DzCommon_confirm)}, null, mActivity,
                    AlertView.Style.Alert, (o, position) -> {
                    // Position 0 is the single confirm button; cancel leaves the name unchanged.
                    if (position == 0) {
                        // Only the local field changes here; the server sees the new name when
                        // save is pressed.
                        mUserName = et.getText().toString();
                        setValue(mUserName);
                    }
                });
                alertView.addExtView(et);
                alertView.show();
            }
        });

        // 手机号
        builder.addNoDivider(new ItemCommonView(null, DzConfig.getString(R.string.DzDataController_linfo_user_phone),
            mUserPhone, true) {
            @Override
            public void onClick(View v) {
                EditText editText = new EditText(mActivity);
                editText.setSingleLine();
                editText.setText(mUserPhone);
                // Number input with the decimal flag can still yield a dot, which the watcher
                // below removes.
                editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
                editText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        String temp = DzString.toString(s);
                        // When the text ends with a dot, every dot is removed, not only the last
                        // one: "1.2." becomes "12". setText calls this watcher again, but the new
                        // text has no trailing dot, so the loop ends there. The cursor is moved to
                        // the end because setText would otherwise leave it at the start.
                        if (DzString.endsWith(temp, ".")) {
                            s = temp.replace(".", "");
                            editText.setText(s);
                            editText.setSelection(s.length());
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });

                AlertView alertView = new AlertView(ResourceUtils.getString(R.string.DzDataController_linfo_user_phone),
                    null, ResourceUtils.getString(R.string.DzCommon_cancel),
                    new String[]{ResourceUtils.getString(R.string.DzCommon_confirm)}, null, mActivity,
                    AlertView.Style.Alert, (o, position) -> {
                    if (position == 0) {
                        // Like the name, the phone is only stored locally until save.
                        mUserPhone = editText.getText().toString();
                        setValue(mUserPhone);
                    }
                });
                alertView.addExtView(editText);
                alertView.show();

            }
        });

        // 邮箱
        builder.addNoDivider(new ItemCommonView(null,
            DzConfig.getString(R.string.DzDataController_register_email_address), mUserEmail, true) {
            @Override
            public void onClick(View v) {
                EditText editText = new EditText(mActivity);
                editText.setSingleLine();
                editText.setText(mUserEmail);
                // Used as the full input type, without TYPE_CLASS_TEXT being ORed in.
                editText.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
                editText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Unlike the phone field, an address keeps its dots (a@b.com).
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });

                AlertView alertView = new AlertView(
                    ResourceUtils.getString(R.string.DzDataController_register_email_address), null,
                    ResourceUtils.getString(R.string.DzCommon_cancel),
                    new String[]{ResourceUtils.getString(R.string.DzCommon_confirm)}, null, mActivity,
                    AlertView.Style.Alert, (o, position) -> {
                    if (position == 0) {
                        // Stored locally and sent with the name and phone on save.
                        mUserEmail = editText.getText().toString();
                        setValue(mUserEmail);
                    }
                });
                alertView.addExtView(editText);
                alertView.show();
            }
        });

        builder.endNoDividerGroup();
    }

    private void addUserOpenAccessSection(ItemsBuilder builder) {
        // The section is shown only when the logged-in account has public visit itself.
        if (!LoginManager.getLoginResult().hasPublicVisit()) {
            return;
        }

        builder.beginNoDividerGroup();
        // Off when the user was not found.
        boolean isEnable = mUserInfo != null && mUserInfo.hasPublicVisit();
        // 是否允许临时用户访问
        builder.addNoDivider(new ItemIosSwitcherValue(null, R.string.DzDataController_str_allow_public_access,
            isEnable) {
            @Override
            protected void onChanged(View v, boolean isOnThenChange, IOSStyleView.OnChangeType type) {
                super.onChanged(v, isOnThenChange, type);
                // On clears bit 0 and off sets it, always starting from the loaded mUserFlag, so
                // toggling several times does not pile up changes: flag 7 gives 6 when on and 7
                // when off.
                if (isOnThenChange) {
                    mNewUserFlag = mUserFlag & ~1;
                } else {
                    mNewUserFlag = mUserFlag | 1;
                }
            }
        });

        // The two hint strings are joined by a newline and shown under the group.
        final String hint = DzConfig.getString(R.string.wd_hint_allow_public_visit_1) + "\n"
            + DzConfig.getString(R.string.wd_hint_allow_public_visit_2);
        builder.endNoDividerGroup(hint);
    }

    private void addFactoryPasswordSection(ItemsBuilder builder) {
        // 修改密码
        builder.beginNoDividerGroup();
        // No current value is shown because the password is never read back.
        builder.addNoDivider(new ItemCommonView(null, DzConfig.getString(R.string.wd_modify_password_user), null,
            true) {
            @Override
            public void onClick(View v) {

                final EditText et = new EditText(mActivity);
                AlertView alertView = new AlertView(ResourceUtils.getString(R.string.wd_modify_password_user), null,
                    ResourceUtils.getString(R.string.DzCommon_cancel),
                    new String[]{ResourceUtils.getString(R.string.DzCommon_confirm)}, null, mActivity,
                    AlertView.Style.Alert, (o, position) -> {
                    if (position == 0) {
                        mUserPassword = et.getText().toString();
                        // An empty password is refused with a toast, before the user lookup is
                        // checked.
                        if (DzString.isEmpty(mUserPassword)) {
                            ToastUtils.show(DzConfig.getString(R.string.DzDataController_enter_new_password));
                            return;
                        }

                        if (mUserInfo == null) {
                            return;
                        }

                        String loginID = LoginManager.getLoginResult().loginID;
                        String userID = mUserInfo.userID;
                        // The password is sent hashed with md5. The 3 here and the 2 for
                        // the manage password select which password is revised.
                        UserManager.sUserManager.revisePassword(loginID, userID, 3, "",
                            DzString.md5(mUserPassword), new UserManager.OnTreatedCallback() {
                                @Override
                                public void onStart() {
                                    showWaitingDialog();
                                }

                                @Override
                                public void onSuccess() {
                                    dismissWaitingDialog();
                                    // Only a toast follows; the row itself has no value to update.
                                    ToastUtils.show(DzConfig.getString(R.string.DzDataController_modify_password_successful));
                                }

                                @Override
                                public void onFailed(Object tipMsg) {
                                    dismissWaitingDialog();
                                }
                            });
                    }
                });
                alertView.addExtView(et);
                alertView.show();

            }
        });
        builder.endNoDividerGroup();
    }

    private void addManagePasswordSection(ItemsBuilder builder) {
        // 修改密码
        builder.beginNoDividerGroup();
        // Whether the manage password exists comes from the loaded user; with no user the row
        // reads "not set".
        String value = mUserInfo != null && mUserInfo.hasManagePassword ? DzConfig.getString(R.string.wd_tip_has_been_set) : DzConfig.getString(R.string.wd_tip_not_set);
        builder.addNoDivider(new ItemCommonView(null, DzConfig.getString(R.string.wd_modify_password_manager), value,
            true) {
            @Override
            public void onClick(View v) {
                final EditText et = new EditText(mActivity);
                AlertView alertView = new AlertView(ResourceUtils.getString(R.string.wd_modify_password_manager), null,
                    ResourceUtils.getString(R.string.DzCommon_cancel),
                    new String[]{ResourceUtils.getString(R.string.DzCommon_confirm)}, null, mActivity,
                    AlertView.Style.Alert, (o, position) -> {
                    if (position != 0) {
                        return;
                    }
                    // Unlike the factory password, an empty entry is not refused here; it is
                    // hashed and sent like any other value.
                    if (mUserInfo == null) {
                        return;
                    }

                    // Kept in a field so that onSuccess can tell whether an empty value was sent.
                    mManagePassword = et.getText().toString();
                    String loginID = LoginManager.getLoginResult().loginID;
                    String userID = mUserInfo.userID;
                    UserManager.sUserManager.revisePassword(loginID, userID, 2, "",
                        DzString.md5(mManagePassword), new UserManager.OnTreatedCallback() {
                            @Override
                            public void onStart() {
                                showWaitingDialog();
                            }

                            @Override
                            public void onSuccess() {
                                dismissWaitingDialog();
                                // An empty value sent successfully turns the label to "not set",
                                // and any other value to "has been set".
                                if (DzString.isEmpty(mManagePassword)) {
                                    setValue(DzConfig.getString(R.string.wd_tip_not_set));
                                } else {
                                    setValue(DzConfig.getString(R.string.wd_tip_has_been_set));
                                }
                                ToastUtils.show(DzConfig.getString(R.string.DzDataController_modify_password_successful));
                            }

                            @Override
                            public void onFailed(Object tipMsg) {
                                dismissWaitingDialog();
                            }
                        });
                });
                alertView.addExtView(et);
                alertView.show();

            }
        });
        builder.endNoDividerGroup();
    }

    private void addDeleteActionSection(ItemsBuilder builder) {
        builder.beginNoDividerGroup();
        builder.addNoDivider(new ItemTextView(R.string.DzCommon_delete, R.color.DZ_RED_COLOR) {
            @Override
            public void onClick(View v) {
                // Shown as an action sheet with the warning as title and the delete button as
                // position 0.
                AlertView alertView = new AlertView(ResourceUtils.getString(R.string.wd_tip_operation_cannot_resumed),
                    null, ResourceUtils.getString(com.syrovia.wdcloud.R.string.DzCommon_cancel),
                    new String[]{ResourceUtils.getString(R.string.wd_delete_user)}, null, mActivity,
                    AlertView.Style.ActionSheet, (o, position) -> {
                    // Any position other than the delete button does nothing.
                    if (position != 0) {
                        return;
                    }

                    if (mUserInfo == null) {
                        return;
                    }

                    String loginID = LoginManager.getLoginResult().loginID;
                    String userID = mUserInfo.userID;
                    UserManager.sUserManager.deleteUser(loginID, userID, new UserManager.OnTreatedCallback() {
                        @Override
                        public void onStart() {
                            showWaitingDialog();
                        }

                        @Override
                        public void onSuccess() {
                            dismissWaitingDialog();
                            // Passes the deleted user back to the caller, then closes the screen.
                            onOk(mActivity, mUserInfo);
                            mActivity.finish();
                        }

                        @Override
                        public void onFailed(Object tipMsg) {
                            dismissWaitingDialog();
                        }
                    });
                });
                alertView.setOnDismissListener(o -> {
                });
                alertView.show();
            }
        });
        builder.endNoDividerGroup();
    }

    private void showWaitingDialog() {
        // No dialog is shown over an activity that is finishing.
        if (!mActivity.isFinishing()) {
            if (waittingDialog == null) {
                waittingDialog = DzAlertDialog.showLoadingDialog(mActivity, "");
            }
            // Also covers showLoadingDialog returning null, in which case the request runs with no
            // dialog and creation is tried again on the next call.
            if (waittingDialog != null) {
                waittingDialog.show();
            }
        }
    }

    private void dismissWaitingDialog() {
        // Called from every success and failure path; before any dialog was created it does
        // nothing.
        if (waittingDialog != null) {
            waittingDialog.dismiss();
        }
    }
}
