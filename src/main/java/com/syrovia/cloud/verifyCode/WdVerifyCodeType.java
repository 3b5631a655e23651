/*
 * Lists the purposes of a verification code, each with a fixed integer from getValue(). The values
 * skip numbers (0, 1, 2, 6, 8), so ordinal() does not match them.
 */
package com.syrovia.cloud.verifyCode;

public enum WdVerifyCodeType
{
    /**
     * 注册验证码
     */
    WdVerifyTemplateCodeRegister(0),

    /**
     * 忘记密码，验证码修改密码
     */
    WdVerifyTemplateCodeResetPassword(1),

    /**
     * 用户已登录状态修改手机号或者邮箱
     */
    WdVerifyTemplateCodeModifyPhoneOrEmail(2),

    /**
     * 新用户通过验证码登录
     */
    WdVerifyTemplateCodeLogin(6),

    /**
     * 绑定用户
     */
    WdVerifyTemplateCodeBinding(8);

    private WdVerifyCodeType(int value)
    {
        mValue = value;
    }

    private final int mValue;

    public int getValue()
    {
        return mValue;
    }
}
