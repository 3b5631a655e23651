/*
 * Registers a new account using the shared login form. The second and third buttons and the
 * register/reset controls are hidden, and the verification code field is shown. The verify button
 * sends a code with the register template, by email when the login name contains "@" and by phone
 * otherwise, and starts the countdown on success. The first button checks the agreement, name,
 * password and code in turn, then shows a loading dialog and calls registerUser. On success,
 * registerUser returns the login name through confirm and closes the page.
 */
package com.syrovia.weidabase.main;

import android.content.Context;

import app.ids.StringIds;

import app.res.StringResources;

import com.syrovia.cloud.account.WdAccountManager;
import com.syrovia.cloud.verifyCode.WdVerifyCodeManager;
import com.syrovia.cloud.verifyCode.WdVerifyCodeType;
import com.syrovia.common.StringUtils;
import com.syrovia.common.ToastUtils;
import com.syrovia.view.DzActivity;
import com.syrovia.view.ResourceUtils;
import com.syrovia.weidabase.base.BaseLoginActivity;

/**
 * 用户注册页面
 */
public class RegisterActivity extends BaseLoginActivity {
    /**
     * The parameter order here is name, code, password, but WdAccountManager takes name, password,
     * code. onFirstButtonClick passes its values in this method's order. The loading dialog is
     * dismissed whatever the result. On failure the page stays open and no message is shown here.
     */
    private void registerUser(final String loginName, String verifyCode, String password) {
        WdAccountManager.registerWithUsername(loginName, password, verifyCode, success -> {
            dismissLoadingDialog();
            if (success) {
                ToastUtils.show(ResourceUtils.getString(StringIds.DzDataController_register_registerd_successfully));
                // The name field is read again rather than using the loginName parameter, so
                // confirm gets the field's current trimmed text.
                confirm(getTrimmedInputText(loginNameInput));
                finish();
            }
        });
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
    protected boolean showRegisterReset() {
        return false;
    }

    @Override
    protected boolean showVerifyCode() {
        return true;
    }

    @Override
    protected String getFirstButtonText() {
        return ResourceUtils.getString(StringResources.wd_register_register);
    }

    /**
     * An empty string is returned instead of a stored user name.
     */
    @Override
    protected String getLastUserName() {
        return "";
    }

    @Override
    protected String getLoginNameHint() {
        // The hint joins the phone and email labels with " / ", because either can be used as the
        // login name.
        return String.format("%s / %s", ResourceUtils.getString(StringResources.wd_linfo_user_phone), ResourceUtils.getString(StringResources.wd_register_email_address));
    }

    @Override
    protected String getTitleViewText() {
        return ResourceUtils.getString(StringResources.wd_register_register);
    }
    public static void start(Context context, DzActivity.ActivityCallback activityCallback) {
        launchActivity(RegisterActivity.class, context, activityCallback);
    }

    @Override
    protected void onFirstButtonClick() {
        // Each check stops at its first failure with a toast. All three inputs are trimmed, so the
        // password is sent without surrounding spaces.
        if (!agreementChecked) {
            ToastUtils.show(ResourceUtils.formatString(StringResources.wd_register_please_read_rick, ResourceUtils.getString(StringResources.DzCommon_user_agreement)));
        } else {
            String loginName = getTrimmedInputText(loginNameInput);
            if (StringUtils.isEmpty(loginName)) {
                ToastUtils.show(ResourceUtils.getString(StringResources.DzDataController_enter_email_or_phone));
            } else {
                String password = getTrimmedInputText(passwordInput);
                if (StringUtils.isEmpty(password)) {
                    ToastUtils.show(ResourceUtils.getString(StringResources.DzDataController_enter_password));
                } else {
                    String verifyCode = getTrimmedInputText(verifyCodeInput);
                    if (StringUtils.isEmpty(verifyCode)) {
                        ToastUtils.show(ResourceUtils.getString(StringResources.DzDataController_enter_verification_code));
                    } else {
                        // The loading dialog opened here is dismissed in the registerUser
                        // callback.
                        showLoadingDialog();
                        registerUser(loginName, verifyCode, password);
                    }
                }
            }
        }
    }

    @Override
    protected void onVerifyClick() {
        // While the countdown runs, taps are ignored, so no second code is requested.
        if (isCountingDown()) {
            return;
        }
        String loginName = getTrimmedInputText(loginNameInput);
        if (StringUtils.isEmpty(loginName)) {
            ToastUtils.show(ResourceUtils.getString(StringResources.DzDataController_enter_email_or_phone));
        } else {
            showLoadingDialog();
            if (StringUtils.contains(loginName, "@")) { // 'loginName' is an Email-address
                // The template value is turned into a string by concatenation. The server message
                // is shown whether or not the send worked.
                WdVerifyCodeManager.sendVerifyCodeWithEmail(loginName, "" + WdVerifyCodeType.WdVerifyTemplateCodeRegister.getValue(), (success, message) -> {
                    dismissLoadingDialog();
                    if (success) {
                        startCountdown();
                    }
                    ToastUtils.show(message);
                });
            } else {
                WdVerifyCodeManager.sendVerifyCodeWithPhone(loginName, "" + WdVerifyCodeType.WdVerifyTemplateCodeRegister.getValue(), (success, message) -> {
                    dismissLoadingDialog();
                    if (success) {
                        startCountdown();
                    }
                    ToastUtils.show(message);
                });
            }
        }
    }
}
