/*
 * Wraps WdVerifyCodeRequest for screens. It trims the email or phone, shows a toast and stops when
 * the value is blank, and otherwise shows a loading dialog and starts the request. When the reply
 * arrives it closes the dialog and passes the outcome on. On success it swaps the request's null
 * message for a "sent, please check" text, so a listener always gets text it can display. Blank
 * input never reaches the listener.
 */
package com.syrovia.cloud.verifyCode;

import app.ids.StringIds;

import com.syrovia.common.DzApplication;
import com.syrovia.common.StringUtils;
import com.syrovia.common.ToastUtils;
import com.syrovia.common.LoadingHelper;
import com.syrovia.view.ResourceUtils;

public class WdVerifyCodeManager
{
    /**
     * 发送验证码回调
     */
    public interface OnSendVerifyListener {
        void onResult(boolean isSucess, String failTitle);
    }

    /**
     * 通过邮箱获取验证码
     */
    public static void sendVerifyCodeWithEmail(String email, String templateCode, OnSendVerifyListener listener) {
        // Trimming first means input made only of spaces counts as empty and gets the toast rather
        // than a request.
        email = StringUtils.trimToEmpty(email);
        if (StringUtils.isEmpty(email)) {
            ToastUtils.show(ResourceUtils.getString(StringIds.DzDataController_enter_email));
            return;
        }

        showWaitingDialog();
        // The lambda implements WdVerifyCodeRequest.OnSendVerifyListener, a separate interface
        // with the same shape as this class's own. The dialog is closed before the listener runs,
        // so the listener is free to show its own UI.
        WdVerifyCodeRequest.getInstance().sendEmailVerify(email, templateCode, (isSucess, failTitle) -> {
            dismissWaitingDialog();
            // On success the request passes null, and failTitle is reused to carry the success
            // text instead.
            if (isSucess) {
                failTitle = ResourceUtils.getString(StringIds.DzDataController_sended_please_check);
            }
            if(listener != null) {
                listener.onResult(isSucess, failTitle);
            }
        });
    }

    /**
     * 通过手机获取验证码
     */
    public static void sendVerifyCodeWithPhone(String phone, String templateCode, OnSendVerifyListener listener) {
        phone = StringUtils.trimToEmpty(phone);
        if (StringUtils.isEmpty(phone)) {
            ToastUtils.show(ResourceUtils.getString(StringIds.DzDataController_enter_phone_number));
            return;
        }

        showWaitingDialog();
        WdVerifyCodeRequest.getInstance().sendPhoneVerify(phone, templateCode, (isSucess, failTitle) -> {
            dismissWaitingDialog();
            if (isSucess) {
                failTitle = ResourceUtils.getString(StringIds.DzDataController_sended_please_check);
            }
            if(listener != null) {
                listener.onResult(isSucess, failTitle);
            }
        });
    }

    public static void sendVerifyCodeWithPhoneOrEmail(String email, String templateCode, OnSendVerifyListener listener) {
        email = StringUtils.trimToEmpty(email);
        if (StringUtils.isEmpty(email)) {
            ToastUtils.show(ResourceUtils.getString(StringIds.DzDataController_enter_email_or_phone));
            return;
        }
        // isEmail chooses the channel; any value that is not an email is sent as a phone number,
        // and this method does no phone format check.
        if (StringUtils.isEmail(email)) {
            sendVerifyCodeWithEmail(email,templateCode,listener);
        } else
            sendVerifyCodeWithPhone(email, templateCode, listener);
    }

    /**
     * Uses the shared LoadingHelper on the current top activity, so every show must be paired with
     * the dismiss in the reply callback.
     */
    private static void showWaitingDialog() {
        LoadingHelper.getInstance().show(DzApplication.getTopActivity(), ResourceUtils.getString(StringIds.DzDataController_verify_code_sending), false);
    }

    private static void dismissWaitingDialog() {
        LoadingHelper.getInstance().dismiss();
    }
}
