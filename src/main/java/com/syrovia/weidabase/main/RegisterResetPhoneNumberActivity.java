/*
 * Turns the shared login screen into a change-mobile-number form with a number field, a
 * verification-code field and one primary button. The verification button sends a
 * modify-phone-or-email code to the typed number and starts the countdown only after a successful
 * send. The primary button passes the number and code to the remote account's resetUserPhone. When
 * that reports success, the typed number goes back through confirm and the screen closes.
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
 *    更换手机号-输入手机号
 */
public class RegisterResetPhoneNumberActivity extends BaseLoginActivity {

    /**
     * Hands this class and the caller's callback to DzActivity.launchActivity, which opens the
     * screen.
     */
    public static void start(Context context, DzActivity.ActivityCallback callback) {
        DzActivity.launchActivity(RegisterResetPhoneNumberActivity.class, context, callback);
    }

    @Override
    protected String getTitleViewText() {
        return ResourceUtils.getString(StringResources.wd_login_change_mobile_number);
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
    protected String getLoginNameHint() {
        return ResourceUtils.getString(StringResources.wd_register_new_mobile_number);
    }

    @Override
    protected boolean showVerifyCode() {
        return true;
    }

    @Override
    protected String getFirstButtonText() {
        return ResourceUtils.getString(StringResources.DzCommon_replace);
    }

    /**
     * An empty name means no earlier user name is supplied, so the field is used for the new
     * number.
     */
    @Override
    protected String getLastUserName() {
        return "";
    }

    /**
     * Checks run in order: number, then code, then a remote account with account info, and the
     * first failing check stops the submit. A missing account returns with no toast at all. The
     * caller receives the number only from inside the resetUserPhone completion, where confirm
     * runs before finish.
     */
    @Override
    protected void onFirstButtonClick() {
        final String newMobile = loginNameInput.getInputText();
        if (StringUtils.isEmpty(newMobile)) {
            ToastUtils.show(ResourceUtils.getString(StringResources.DzDataController_enter_email_or_phone));
            return;
        }
        String code = verifyCodeInput.getInputText();
        if (StringUtils.isEmpty(code)) {
            ToastUtils.show(ResourceUtils.getString(StringResources.DzDataController_enter_verification_code));
            return;
        }
        WdAccount wdRemoteAccount = WdAccountConfiguration.getWdRemoteAccount();
        if (wdRemoteAccount == null || wdRemoteAccount.accountInfo == null) {
            return;
        }
        // The lambda captures the exact text read from the name field, so the caller gets the
        // number as typed, not re-read after the request.
        wdRemoteAccount.resetUserPhone(newMobile, code, () -> {
            confirm(newMobile);
            finish();
        });
    }

    @Override
    protected void onVerifyClick() {
        // While the countdown runs, taps send nothing, so codes cannot be requested again until it
        // ends.
        if (isCountingDown()) {
            return;
        }
        String inputText = loginNameInput.getInputText();
        if (StringUtils.isEmpty(inputText)) {
            ToastUtils.show(ResourceUtils.getString(StringResources.DzDataController_enter_email_or_phone));
            return;
        }
        // The countdown and the "sent" toast only follow a successful send; on failure the
        // server message is shown and a retry stays possible.
        WdVerifyCodeManager.sendVerifyCodeWithPhoneOrEmail(inputText, WdVerifyCodeType.WdVerifyTemplateCodeModifyPhoneOrEmail.getValue() + "", (status, msg) -> {
            if (!status) {
                // A failure with an empty message shows no toast at all.
                if (!StringUtils.isEmpty(msg)) {
                    ToastUtils.show(msg);
                }
                return;
            }
            startCountdown();
            ToastUtils.show(ResourceUtils.getString(StringResources.DzDataController_sended_please_check));
        });
    }
}
