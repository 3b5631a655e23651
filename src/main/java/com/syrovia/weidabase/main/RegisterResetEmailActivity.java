/*
 * Changes the signed-in account's email address using the shared login form. The password,
 * privacy, second and third buttons and the register/reset controls are hidden, and the code field
 * is shown. The verify button checks that the new address is not empty and passes
 * StringUtils.isEmail, then sends a code to it with the modify-phone-or-email template. The first
 * button checks the address and the code, then calls resetUserEmail on the remote account. Its
 * callback returns the new address through confirm and closes the page.
 */
package com.syrovia.weidabase.main;

import android.content.Context;

import app.res.StringResources;

import com.syrovia.cloud.account.WdAccount;
import com.syrovia.cloud.account.WdAccountConfiguration;
import com.syrovia.cloud.verifyCode.WdVerifyCodeManager;
import com.syrovia.cloud.verifyCode.WdVerifyCodeType;
import com.syrovia.common.StringUtils;
import com.syrovia.common.ToastUtils;
import com.syrovia.view.DzActivity;
import com.syrovia.view.ResourceUtils;
import com.syrovia.weidabase.base.BaseLoginActivity;

/**
 * 更换邮箱页面
 */
public class RegisterResetEmailActivity extends BaseLoginActivity {
    public static void start(Context context, DzActivity.ActivityCallback activityCallback) {
        launchActivity(RegisterResetEmailActivity.class, context, activityCallback);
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
        // The first button is labelled with the replace string rather than a login label.
        return ResourceUtils.getString(StringResources.DzCommon_replace);
    }

    @Override
    protected String getLastUserName() {
        return "";
    }

    @Override
    protected String getLoginNameHint() {
        return ResourceUtils.getString(StringResources.wd_register_new_email);
    }

    @Override
    protected String getTitleViewText() {
        return ResourceUtils.getString(StringResources.wd_login_change_email_address);
    }

    @Override
    protected void onFirstButtonClick() {
        // The new email address is not trimmed before checking.
        String newEmail = loginNameInput.getInputText();
        if (StringUtils.isEmpty(newEmail)) {
            ToastUtils.show(ResourceUtils.getString(StringResources.DzDataController_enter_email_or_phone));
        } else {
            // The code is not trimmed either. Both values are sent exactly as typed.
            String verifyCode = verifyCodeInput.getInputText();
            if (StringUtils.isEmpty(verifyCode)) {
                ToastUtils.show(ResourceUtils.getString(StringResources.DzDataController_enter_verification_code));
            } else {
                // When there is no remote account or it has no accountInfo, the tap does nothing
                // and shows no message.
                WdAccount wdRemoteAccount = WdAccountConfiguration.getWdRemoteAccount();
                if (wdRemoteAccount != null && wdRemoteAccount.accountInfo != null) {
                    // The email format is checked only after the code is present, so an empty code
                    // is reported first.
                    if (StringUtils.isEmail(newEmail)) {
                        // No loading dialog is shown for this request, unlike the code request in
                        // onVerifyClick.
                        wdRemoteAccount.resetUserEmail(newEmail, verifyCode, () -> {
                            confirm(newEmail);
                            finish();
                        });
                    } else {
                        ToastUtils.show(ResourceUtils.getString(StringResources.wd_enter_email_address_error));
                    }
                }
            }
        }
    }

    @Override
    protected void onVerifyClick() {
        // While the countdown runs, taps are ignored, so no second code is sent.
        if (isCountingDown()) {
            return;
        }
        String newEmail = loginNameInput.getInputText();
        if (StringUtils.isEmpty(newEmail)) {
            ToastUtils.show(ResourceUtils.getString(StringResources.DzDataController_enter_email_or_phone));
        } else {
            // The address must pass StringUtils.isEmail before a code is sent. Otherwise the email
            // error toast is shown and no request is made.
            if (StringUtils.isEmail(newEmail)) {
                showLoadingDialog();
                WdVerifyCodeManager.sendVerifyCodeWithEmail(newEmail, "" + WdVerifyCodeType.WdVerifyTemplateCodeModifyPhoneOrEmail.getValue(), (success, message) -> {
                    dismissLoadingDialog();
                    // On success a fixed "sent, please check" string is shown instead of the
                    // server message. The server message is shown only on failure.
                    if (success) {
                        startCountdown();
                        ToastUtils.show(ResourceUtils.getString(StringResources.DzDataController_sended_please_check));
                    } else {
                        ToastUtils.show(message);
                    }
                });
            } else {
                ToastUtils.show(ResourceUtils.getString(StringResources.wd_enter_email_address_error));
            }
        }
    }
}
