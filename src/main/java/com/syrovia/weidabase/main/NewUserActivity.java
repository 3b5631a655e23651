/*
 * Screen for creating a new account, built as a rounded list of editable rows: user name,
 * password, phone, management password and, when the login allows public visits, a public-access
 * switch. Each row opens an alert with an EditText and writes the confirmed text into a field of
 * this client. The Save title option then checks those fields against the locally cached user list
 * and sends a create request with MD5-hashed passwords. Defaults must be seeded before the list is
 * built, because each row copies its field's value when it is constructed. On success the callback
 * receives the user name and the screen closes.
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

import com.syrovia.cloud.login.LoginManager;
import com.syrovia.cloud.user.User;
import com.syrovia.cloud.user.UserManager;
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

import java.util.List;

public class NewUserActivity extends DzListViewClient {

    public static void show(Context context, DzActivity.ActivityCallback listener) {
        DzListViewActivity.show(context, new NewUserActivity(listener));
    }

    private NewUserActivity(DzActivity.ActivityCallback listener) {
        super(listener);
    }

    /**
     * Plain-text password as typed. refreshData seeds it with a fixed default, so the save check's
     * trim() has a value even if the row is never edited.
     */
    private String mUserPassword;

    /**
     * Management password. It stays unset until its row is confirmed, and it is hashed alongside
     * the user password on save.
     */
    private String mManagePassword;

    private String mUserName;

    /**
     * Bit flags sent with the new user. Only the lowest bit is read or written here, by
     * refreshData and by the public-access switch.
     */
    private int mUserFlag;

    private String mUserPhone;

    /**
     * Loading dialog shared by the create callbacks. It is created on first use and reused
     * afterwards.
     */
    private Dialog waittingDialog;

    @Override
    public void onPostCreate(DzActivity activity, Bundle savedInstanceState) {
        super.onPostCreate(activity, savedInstanceState);
        // Stop when no activity is attached, since every refresh step calls into mActivity.
        if (mActivity == null) {
            return;
        }

        refreshView();
    }

    @Override
    public void onTitleOption3Click(View v) {
        // Checks run in order and stop at the first failure with a toast: an empty name, then a
        // name or phone already in the cached list, then a password that is blank after trimming.
        if (DzString.isEmpty(mUserName)) {
            ToastUtils.show(ResourceUtils.getString(R.string.DzDataController_enter_user_name));
            return;
        }
        if (!isValidUserNameAndPhoneNum()) {
            ToastUtils.show(DzConfig.getString(R.string.DzDataController_api_error_duplicate_name));
            return;
        }
        if (DzString.isEmpty(mUserPassword.trim())) {
            ToastUtils.show(DzConfig.getString(R.string.DzDataController_enter_user_password));
            return;
        }

        // Both passwords go through DzString.md5 before sending, and the fourth argument is an
        // empty string. The callbacks show a waiting dialog for the request and hide it on either
        // outcome.
        UserManager.sUserManager.createNewUser(LoginManager.getLoginResult().loginID, mUserName, mUserPhone, "", DzString.md5(mUserPassword),
                DzString.md5(mManagePassword), mUserFlag,
                new UserManager.OnTreatedCallback() {
                    @Override
                    public void onStart() {
                        showWaitingDialog();
                    }

                    @Override
                    public void onSuccess() {
                        dismissWaitingDialog();
                        onOk(mUserName);
                    }

                    @Override
                    public void onFailed(Object data) {
                        // On failure the screen stays open with the entered values, so the user
                        // can correct them and save again.
                        dismissWaitingDialog();
                    }
                });
    }

    /**
     * Reports the created user name to the caller's callback, if one was given. The screen then
     * closes whether or not a listener exists.
     */
    private void onOk(String id) {
        if (mListener != null) {
            mListener.onOk(mActivity, id);
        }
        mActivity.finish();
    }

    /**
     * Compares only against UserManager's cached user list. A null list counts as valid, and a
     * single matching entry is enough to make the result false.
     */
    private boolean isValidUserNameAndPhoneNum() {
        List<User.UserInfo> userInfoList = UserManager.sUserManager.getUserInfos().items;
        boolean isValid = true;
        if (userInfoList == null) return true;
        for (User.UserInfo info : userInfoList) {
            if (DzString.equals(mUserName, info.username)) isValid = false;
            // Phones are compared only when at least one side is non-empty, so a new user without
            // a phone does not clash with stored users that also lack one. For example, empty
            // against empty skips the test, while "139" against "139" fails it.
            if ((!DzString.isEmpty(mUserPhone) || !DzString.isEmpty(info.userPhone)) && DzString.equals(mUserPhone, info.userPhone)) isValid = false;
        }
        return isValid;
    }

    /**
     * Data is seeded first because each row copies its field's current value when the list is
     * built.
     */
    private void refreshView() {
        refreshData();
        refreshContent();
        refreshList();
    }

    private void refreshData() {
        mUserPassword = "123456";

        // When the login supports public visits, new users start with public access allowed (flag
        // 0). Otherwise flag 1 is stored, and no switch is shown that could change it.
        if (LoginManager.getLoginResult().hasPublicVisit()) {
            mUserFlag = 0;
        } else {
            mUserFlag = 1;
        }
    }

    private void refreshContent() {
        mActivity.setTitle(R.string.wd_linfo_new_user);
        mActivity.setOption3Text(R.string.DzCommon_save);
    }

    /**
     * Rebuilds every section into a fresh adapter; the order of the calls here is the order on
     * screen.
     */
    private void refreshList() {
        ItemsBuilder builder = new ItemsBuilder(ItemMode.RoundedRectangle);

        addUserSection(builder);

        addUserPhoneSection(builder);

        addManagePasswordSection(builder);

        addUserOpenAccessSection(builder);

        mListView.setAdapter(builder.getAdapter());
    }

    private void addUserSection(ItemsBuilder builder) {
        builder.beginNoDividerGroup();

        builder.addNoDivider(new ItemCommonView(null, DzConfig.getString(R.string.DzDataController_linfo_user_name), mUserName, true) {

            @Override
            public void onClick(View view) {
                final EditText userName = new EditText(mActivity);
                userName.setText(mUserName);
                AlertView dialog = new AlertView(ResourceUtils.getString(R.string.DzDataController_linfo_user_name), null, ResourceUtils.getString(R.string.DzCommon_cancel), new String[] { ResourceUtils.getString(R.string.DzCommon_confirm) }, null, mActivity, AlertView.Style.Alert, (o, position) -> {
                    if (position == 0) {
                        mUserName = userName.getText().toString();
                        // setValue pushes the confirmed text back into this row, so the list shows
                        // it without a rebuild.
                        setValue(mUserName);
                    }
                });
                dialog.addExtView(userName);
                dialog.show();
            }

        });

        builder.addNoDivider(new ItemCommonView(null, DzConfig.getString(R.string.DzDataController_linfo_user_password), mUserPassword, true) {

            @Override
            public void onClick(View view) {
                final EditText userPwd = new EditText(mActivity);
                userPwd.setText(mUserPassword);
                AlertView dialog = new AlertView(ResourceUtils.getString(R.string.DzDataController_linfo_user_password), null, ResourceUtils.getString(R.string.DzCommon_cancel), new String[] { ResourceUtils.getString(R.string.DzCommon_confirm) }, null, mActivity, AlertView.Style.Alert, (o, position) -> {
                    if (position == 0) {
                        mUserPassword = userPwd.getText().toString();
                        setValue(mUserPassword);
                    }
                });
                dialog.addExtView(userPwd);
                dialog.show();
            }

        });

        builder.endNoDividerGroup();
    }

    private void addUserPhoneSection(ItemsBuilder builder) {
        builder.beginNoDividerGroup();

        builder.addNoDivider(new ItemCommonView(null, DzConfig.getString(R.string.DzDataController_linfo_user_phone), mUserPhone, true) {

            @Override
            public void onClick(View view) {
                final EditText userPhone = new EditText(mActivity);
                userPhone.setSingleLine();
                userPhone.setText(mUserPhone);
                // The decimal flag gives a numeric keypad that can include a dot; the watcher
                // below removes it.
                userPhone.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL); // 数字键盘
                userPhone.setImeOptions(EditorInfo.IME_ACTION_DONE);
                userPhone.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        String content = DzString.toString(s);
                        // When the text ends in a dot, every dot is removed and the cursor is
                        // moved to the end, so "138." becomes "138". The setText call fires this
                        // watcher again, but the new text has no trailing dot, so it does not
                        // loop.
                        if (DzString.endsWith(content, ".")) {
                            String value = content.replace(".", "");
                            userPhone.setText(value);
                            userPhone.setSelection(value.length());
                        }
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                });
                AlertView dialog = new AlertView(ResourceUtils.getString(R.string.DzDataController_linfo_user_phone), null, ResourceUtils.getString(R.string.DzCommon_cancel), new String[] { ResourceUtils.getString(R.string.DzCommon_confirm) }, null, mActivity,
                        AlertView.Style.Alert, (o, position) -> {
                    if (position == 0) {
                        mUserPhone = userPhone.getText().toString();
                        setValue(mUserPhone);
                    }
                });
                dialog.addExtView(userPhone);
                dialog.show();
            }

        });

        // The group footer shows the login-phone hint under the phone row.
        builder.endNoDividerGroup(DzConfig.getString(R.string.wd_phone_of_login));
    }

    private void addManagePasswordSection(ItemsBuilder builder) {
        builder.beginNoDividerGroup();

        builder.addNoDivider(new ItemCommonView(null, DzConfig.getString(R.string.DzDataController_linfo_manager_password), mManagePassword, true) {

            @Override
            public void onClick(View view) {
                final EditText manPwd = new EditText(mActivity);
                manPwd.setText(mManagePassword);
                AlertView dialog = new AlertView(ResourceUtils.getString(R.string.DzDataController_linfo_manager_password), null, ResourceUtils.getString(R.string.DzCommon_cancel), new String[] { ResourceUtils.getString(R.string.DzCommon_confirm) }, null, mActivity, AlertView.Style.Alert, (o, position) -> {
                    if (position == 0) {
                        mManagePassword = manPwd.getText().toString();
                        setValue(mManagePassword);
                    }
                });
                dialog.addExtView(manPwd);
                dialog.show();
            }

        });

        builder.endNoDividerGroup(DzConfig.getString(R.string.wd_as_manager));
    }

    private void addUserOpenAccessSection(ItemsBuilder builder) {
        // The switch section exists only when the login supports public visits, matching the flag
        // default chosen in refreshData.
        if (LoginManager.getLoginResult().hasPublicVisit()) {
            builder.beginNoDividerGroup();

            // Bit 1 of the user flag blocks public access
            builder.addNoDivider(new ItemIosSwitcherValue(null, R.string.DzDataController_str_allow_public_access, (mUserFlag & 1) == 0) {

                @Override
                protected void onChanged(View view, boolean checked, IOSStyleView.OnChangeType changeType) {
                    super.onChanged(view, checked, changeType);
                    if (checked) {
                        // Checking clears the lowest bit and unchecking sets it. For example, 1 &
                        // ~1 gives 0 and 0 | 1 gives 1, while any other bits are kept as they are.
                        mUserFlag &= ~1;
                    } else {
                        mUserFlag |= 1;
                    }
                }

            });

            builder.endNoDividerGroup(DzConfig.getString(R.string.wd_hint_allow_public_visit_1) + "\n" + DzConfig.getString(R.string.wd_hint_allow_public_visit_2));
        }
    }

    private void showWaitingDialog() {
        // Skips the dialog while the activity is finishing, and calls show only if DzAlertDialog
        // returned a dialog.
        if (!mActivity.isFinishing()) {
            if (waittingDialog == null) {
                waittingDialog = DzAlertDialog.showLoadingDialog(mActivity, "");
            }
            if (waittingDialog != null) {
                waittingDialog.show();
            }
        }
    }

    private void dismissWaitingDialog() {
        // Does nothing if the dialog was never created, for example when the activity was already
        // finishing at onStart.
        if (waittingDialog != null) {
            waittingDialog.dismiss();
        }
    }
}
