/*
 * Shows the signed-in remote account's display name on one button and a login label on another;
 * pressing the login button asks the scan manager to complete a scan login. On success the screen
 * shows a toast and closes; on failure it shows a toast and stays open. onCreate has to call
 * loadUserName before initViews, because initViews copies the userName field into the name button.
 */
package com.syrovia.weidacore.main;

import android.content.Context;
import android.os.Bundle;
import android.widget.Button;

import com.syrovia.cloud.ApiResult;
import com.syrovia.cloud.account.ActLoginType;
import com.syrovia.cloud.account.WdAccountConfiguration;
import com.syrovia.cloud.scan.ScanManager;
import com.syrovia.common.StringUtils;
import com.syrovia.common.ToastUtils;
import com.syrovia.view.DzActivity;
import com.syrovia.view.ResourceUtils;
import com.syrovia.weidacore.base.MyActivity;

import app.resources2.LayoutRes;
import app.resources2.StringIds;
import app.resources2.ViewIds;

public class ScanLoginActivity extends MyActivity {
    /**
     * Display name picked by loadUserName. It stays empty when the login type matches none of the
     * handled branches.
     */
    private String userName;
    private Button userNameButton;
    private Button loginButton;


    private void initViews() {
        userNameButton = findViewById(ViewIds.btn_user_name);
        userNameButton.setText(userName);
        loginButton = findViewById(ViewIds.btn_pc_login);
        loginButton.setText(ResourceUtils.getString(StringIds.wd_str_login));
        loginButton.setOnClickListener(v -> {
            doScanLogin();
        });
    }

    private void updateLoginButton() {
        // Passing the int string id makes the button resolve the resource itself, giving the same
        // label initViews already set.
        loginButton.setText(StringIds.wd_str_login);
    }


    /**
     * Opens this screen through DzActivity, handing the caller's callback along.
     */
    public static void start(Context context, DzActivity.ActivityCallback callback) {
        DzActivity.launchActivity(ScanLoginActivity.class, context, callback);
    }

    private void loadUserName() {
        String username = "";
        // The login type decides which account field names the user. Both factory-password types
        // show the factory name. Manager-password logins show the username, or for self-registered
        // users the phone, then the email. Normal-password and open-access logins show the
        // username.
        int loginType = WdAccountConfiguration.getWdRemoteAccount().accountInfo.loginType;
        if (loginType == ActLoginType.WdLoginTypeFactoryByFactoryPSW.getValue() || loginType == ActLoginType.WdLoginTypeUserByFactoryPSW.getValue()) {
            username = WdAccountConfiguration.getWdRemoteAccount().accountInfo.factoryName;
        } else if (loginType == ActLoginType.WdLoginTypeUserByManagerPSW.getValue()) {
            // 管理员用户登录返回的可能是用户自注册信息
            if (!WdAccountConfiguration.getWdRemoteAccount().accountInfo.isSelfRegisterUser()) {
                username = WdAccountConfiguration.getWdRemoteAccount().accountInfo.username;
            } else {
                // Example: a self-registered user with an empty phone and email "a@b" ends up
                // showing "a@b".
                username = WdAccountConfiguration.getWdRemoteAccount().accountInfo.userPhone;
                if (StringUtils.isEmpty(username)) {
                    username = WdAccountConfiguration.getWdRemoteAccount().accountInfo.userEmail;
                }
            }
        } else if (loginType == ActLoginType.WdLoginTypeUserByNormalPSW.getValue()) {
            username = WdAccountConfiguration.getWdRemoteAccount().accountInfo.username;
        } else if (loginType == ActLoginType.WdLoginTypeOpenAccessWithUsers.getValue()) {
            username = WdAccountConfiguration.getWdRemoteAccount().accountInfo.username;
        }
        userName = username;
    }

    public void doScanLogin(){
        // The callback runs when the scan-login request finishes. Success closes this screen;
        // failure leaves it open so the button can be pressed again.
        ScanManager.sScanManger.onScanLoginURL(new ScanManager.onScanLoginCallback() {
            @Override
            public void onSuccess() {
                ToastUtils.show("登录成功！");
                finish();
            }

            @Override
            public void onFailed(ApiResult result) {
                ToastUtils.show("登录失败！");
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_scanlogin);
        // Order matters: the name must be loaded before the views read it, and the button label is
        // set last.
        loadUserName();
        initViews();
        updateLoginButton();
    }
}
