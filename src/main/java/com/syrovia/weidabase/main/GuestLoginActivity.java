/*
 * Guest variant of the base login screen. It turns off the second and third buttons, the password
 * field and the register/reset links, shows a tip, and logs in with only a user name. The first
 * button checks the agreement box and a non-empty trimmed name, then hides the keyboard and calls
 * WdAccountManager.loginWithUsername with the remote account's direPath.
 */
package com.syrovia.weidabase.main;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import app.res.StringResources;

import com.syrovia.cloud.account.WdAccountConfiguration;
import com.syrovia.cloud.account.WdAccountManager;
import com.syrovia.common.StringUtils;
import com.syrovia.common.ToastUtils;
import com.syrovia.view.DzSoftInput;
import com.syrovia.view.DzActivity;
import com.syrovia.view.ResourceUtils;
import com.syrovia.weidabase.base.BaseLoginActivity;

public class GuestLoginActivity extends BaseLoginActivity {

    public static void start(Context context, DzActivity.ActivityCallback callback) {
        DzActivity.launchActivity(GuestLoginActivity.class, context, callback);
    }

    @Override
    protected boolean showSecondButton() {
        return false;
    }

    @Override
    protected boolean showThirdButton() {
        return false;
    }

    @Override
    protected boolean showPassword() {
        return false;
    }

    @Override
    protected boolean showRegisterReset() {
        return false;
    }

    @Override
    protected boolean showTipText() {
        return true;
    }

    @Override
    protected String getLoginNameHint() {
        // The hint joins the phone and email labels with a slash, e.g. Phone / Email.
        return String.format("%s / %s", ResourceUtils.getString(StringResources.wd_linfo_user_phone), ResourceUtils.getString(StringResources.wd_register_email_address));
    }

    @Override
    protected String getTipTextContent() {
        return ResourceUtils.getString(StringResources.wd_login_guest_login_tip_content);
    }

    @Override
    protected String getTitleViewText() {
        return ResourceUtils.getString(StringResources.wd_login_guest_login);
    }

    @Override
    protected void onFirstButtonClick() {
        // The agreement check runs before the name is read, so an unchecked box shows the
        // agreement text even when a name is typed.
        if (!agreementChecked) {
            ToastUtils.show(getAgreementText());
            return;
        }
        userName = loginNameInput.getInputText().trim();
        if (TextUtils.isEmpty(userName)) {
            ToastUtils.show(ResourceUtils.getString(StringResources.DzDataController_enter_user_name_or_phone_number));
            loginNameInput.showInput();
            return;
        }
        String factoryName = null;
        // The factory name is sent only while that field is shown. The first callback to the login
        // call makes the field visible, so a later attempt includes its text.
        if (factoryInput.getVisibility() == View.VISIBLE) {
            factoryName = factoryInput.getInputText().trim();
        }
        String passwordText = null;
        // showPassword returns false here, so passwordText stays null when it is passed to
        // StringUtils.appendAt.
        if (this.showPassword()) {
            passwordText = passwordInput.getInputText();
        }

        DzSoftInput.hideSoftInput(this);
        WdAccountManager.loginWithUsername(userName,
                factoryName, StringUtils.appendAt(passwordText),
                WdAccountConfiguration.getWdRemoteAccount().accountInfo.direPath,
                () -> factoryInput.setVisibility(View.VISIBLE), () -> {

                });
    }
}
