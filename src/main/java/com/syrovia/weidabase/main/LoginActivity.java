/*
 * Runs the username-and-password login on the shared login form. The first button checks the
 * agreement box and the user name, then sends the name, the optional factory code and the password
 * to WdAccountManager.loginWithUsername. The second and third buttons open the verification-code
 * and guest login pages. A callback from the login call can make the factory field visible, and
 * from then on its text is sent with every attempt.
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

public class LoginActivity extends BaseLoginActivity{
    public static void start(Context context, DzActivity.ActivityCallback activityCallback) {
        launchActivity(LoginActivity.class, context, activityCallback);
    }

    @Override
    protected void onFirstButtonClick(){
        if (!agreementChecked) {
            ToastUtils.show(getAgreementText());
        } else {
            // This assigns the inherited userName field, not a local. Trimming makes input of only
            // spaces count as empty.
            userName = loginNameInput.getInputText().trim();
            if (TextUtils.isEmpty(userName)) {
                ToastUtils.show(ResourceUtils.getString(StringResources.DzDataController_enter_user_name_or_phone_number));
                loginNameInput.showInput();
            } else {
                // The factory code stays null unless the factory field is visible, so it is only
                // sent once the login callback has shown that field.
                String factory = null;
                if (factoryInput.getVisibility() == View.VISIBLE) {
                    factory = factoryInput.getInputText().trim();
                }
                // Unlike the user name, the password is not trimmed.
                String password = passwordInput.getInputText();

                // The keyboard is hidden before the login request starts.
                DzSoftInput.hideInputMethod(LoginActivity.this);

                // The first callback shows the factory field, so the next tap on the first button
                // also reads it. The second callback does nothing.
                WdAccountManager.loginWithUsername(userName, factory, StringUtils.appendAt(password), WdAccountConfiguration.getWdRemoteAccount().accountInfo.direPath, () -> factoryInput.setVisibility(View.VISIBLE), () -> {
                });
            }
        }
    }

    @Override
    protected void onSecondButtonClick(){
        VerifyCodeLoginActivity.start(LoginActivity.this, null);
    }

    @Override
    protected void onThirdButtonClick(){
        GuestLoginActivity.start(LoginActivity.this, null);
    }
}
