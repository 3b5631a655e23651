/*
 * Turns the shared login screen into a sign-in with a one-time code instead of a password. The
 * verification button trims the input and sends a login code by email when it contains "@", and to
 * a phone number otherwise. A loading dialog stays up until the send reports back. The primary
 * button checks the agreement, the name and the code, then calls loginWithVerifyCode with the
 * remote account's direPath.
 */
package com.syrovia.weidabase.main;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import app.res.StringResources;

import com.syrovia.cloud.account.WdAccountConfiguration;
import com.syrovia.cloud.account.WdAccountManager;
import com.syrovia.cloud.verifyCode.WdVerifyCodeManager;
import com.syrovia.cloud.verifyCode.WdVerifyCodeType;
import com.syrovia.common.StringUtils;
import com.syrovia.common.ToastUtils;
import com.syrovia.view.DzSoftInput;
import com.syrovia.view.DzActivity;
import com.syrovia.view.ResourceUtils;
import com.syrovia.weidabase.base.BaseLoginActivity;

/**
 *    验证码登录
 */
public class VerifyCodeLoginActivity extends BaseLoginActivity {

    public static void start(Context context, DzActivity.ActivityCallback callback) {
        DzActivity.launchActivity(VerifyCodeLoginActivity.class, context, callback);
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
    protected String getTitleViewText() {
        return ResourceUtils.getString(StringResources.wd_login_verification_login);
    }

    @Override
    protected String getLastUserName() {
        // An empty name means no earlier user name is supplied for the field.
        return "";
    }

    @Override
    protected String getLoginNameHint() {
        return String.format("%s / %s", ResourceUtils.getString(StringResources.wd_linfo_user_phone), ResourceUtils.getString(StringResources.wd_register_email_address));
    }

    @Override
    protected boolean showVerifyCode() {
        return true;
    }

    /**
     * Ignored while the countdown runs. In both branches the dialog is dismissed and the returned
     * message is shown whatever the outcome, but the countdown starts only on success.
     */
    @Override
    protected void onVerifyClick() {
        if (isCountingDown()) {
            return;
        }
        String inputText = getTrimmedInputText(loginNameInput);
        if (StringUtils.isEmpty(inputText)) {
            ToastUtils.show(ResourceUtils.getString(StringResources.DzDataController_enter_email_or_phone));
            return;
        }
        showLoadingDialog();
        if (StringUtils.contains(inputText, "@")) {
            WdVerifyCodeManager.sendVerifyCodeWithEmail(inputText, WdVerifyCodeType.WdVerifyTemplateCodeLogin.getValue() + "", (status, msg) -> {
                dismissLoadingDialog();
                if (status) {
                    startCountdown();
                }
                ToastUtils.show(msg);
            });
        } else {
            WdVerifyCodeManager.sendVerifyCodeWithPhone(inputText, WdVerifyCodeType.WdVerifyTemplateCodeLogin.getValue() + "", (status, msg) -> {
                dismissLoadingDialog();
                if (status) {
                    startCountdown();
                }
                ToastUtils.show(msg);
            });
        }
    }

    /**
     * Checks, in order, the agreement, the user name and the code. Each failure shows a toast and
     * stops, and an empty name also reopens the name input. userName is a field, so it keeps the
     * trimmed name after this call.
     */
    @Override
    protected void onFirstButtonClick() {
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

        String code = verifyCodeInput.getInputText().trim();
        if (StringUtils.isEmpty(code)) {
            ToastUtils.show(ResourceUtils.getString(StringResources.DzDataController_enter_verification_code));
            return;
        }

        // factoryName is sent only while the factory field is visible. The first callback passed
        // below makes the field visible, so a later attempt includes the factory name. password is
        // null, because showPassword returns false in this class.
        String factoryName = factoryInput.getVisibility() == View.VISIBLE ? factoryInput.getInputText().trim() : null;
        String password = showPassword() ? passwordInput.getInputText() : null;
        DzSoftInput.hideSoftInput(this);
        WdAccountManager.loginWithVerifyCode(userName, factoryName, StringUtils.appendAt(password), code, WdAccountConfiguration.getWdRemoteAccount().accountInfo.direPath, () -> factoryInput.setVisibility(View.VISIBLE), () -> {
        });
    }
}
