/*
 * Resets the password of an account found by phone number or email address, using the shared login
 * form. The password field stays visible with a new-password hint. The privacy, second and third
 * buttons and the register/reset controls are hidden. The verify button sends a code with the
 * reset-password template, by email when the name contains "@" and by phone otherwise. The first
 * button checks the trimmed name, password and code, then calls resetPassword. Its callback shows
 * a success toast, returns the name through confirm and closes the page.
 */
package com.syrovia.weidabase.main;

import android.content.Context;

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
 * 重置密码页面
 */
public class RegisterResetPasswordActivity extends BaseLoginActivity {
    public static void start(Context context, DzActivity.ActivityCallback activityCallback) {
        launchActivity(RegisterResetPasswordActivity.class, context, activityCallback);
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
    protected boolean showPrivacy() {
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
        return ResourceUtils.getString(StringResources.wd_register_re_password);
    }

    @Override
    protected String getLastUserName() {
        return "";
    }

    @Override
    protected String getLoginNameHint() {
        return String.format("%s / %s", ResourceUtils.getString(StringResources.wd_linfo_user_phone), ResourceUtils.getString(StringResources.wd_register_email_address));
    }

    @Override
    protected String getPasswordHint() {
        // The password field is reused for the new password, with a different hint.
        return ResourceUtils.getString(StringResources.wd_register_new_password);
    }

    @Override
    protected String getTitleViewText() {
        return ResourceUtils.getString(StringResources.wd_register_re_password);
    }

    /**
     * Each check stops at its first failure with a toast. No loading dialog is shown before the
     * request.
     */
    @Override
    public void onFirstButtonClick() {
        String username = getTrimmedInputText(loginNameInput);
        if (StringUtils.isEmpty(username)) {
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
                    resetPassword(username, verifyCode, password);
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
        String username = getTrimmedInputText(loginNameInput);
        if (StringUtils.isEmpty(username)) {
            ToastUtils.show(ResourceUtils.getString(StringResources.DzDataController_enter_email_or_phone));
        } else {
            // The presence of "@" is the only test that picks email over phone. The address format
            // is not checked here.
            if (StringUtils.contains(username, "@")) {
                // No loading dialog is shown, so the callback has none to dismiss. It starts the
                // countdown on success and always shows the server message.
                WdVerifyCodeManager.sendVerifyCodeWithEmail(username, "" + WdVerifyCodeType.WdVerifyTemplateCodeResetPassword.getValue(), (success, message) -> {
                    if (success) {
                        startCountdown();
                    }
                    ToastUtils.show(message);
                });
            } else {
                WdVerifyCodeManager.sendVerifyCodeWithPhone(username, "" + WdVerifyCodeType.WdVerifyTemplateCodeResetPassword.getValue(), (success, message) -> {
                    if (success) {
                        startCountdown();
                    }
                    ToastUtils.show(message);
                });
            }
        }
    }

    /**
     * WdAccountManager.resetPassword takes password, username, code, while this method takes
     * username, code, password. The callback has no success flag, and it shows the success toast,
     * confirms the re-read name field and closes the page.
     */
    private void resetPassword(final String username, String verifyCode, String password) {
        WdAccountManager.resetPassword(password, username, verifyCode, () -> {
            ToastUtils.show((ResourceUtils.getString(StringResources.DzDataController_modify_password_successful)));
            confirm(getTrimmedInputText(loginNameInput));
            finish();
        });
    }
}
