/*
 * Holds the fastjson-parsed reply of the /api/WDRegisterCode call made by WdVerifyCodeRequest; on
 * success that code reads none of these fields.
 */
package com.syrovia.cloud.verifyCode;

import com.alibaba.fastjson.annotation.JSONField;
import com.syrovia.cloud.Base;

public class RegisterCodeResult extends Base
{
    /**
     * 短信模版
     */
    @JSONField
    public int templateCode;

    /**
     * 签名
     */
    @JSONField
    public String signName;

    /**
     * 验证码
     */
    @JSONField
    public String verifyCode;

    /**
     * 服务器时间
     */
    @JSONField
    public String serverTime;

    /**
     * 验证码超时时间
     */
    @JSONField
    public String timeoutTime;

    /**
     * 手机号
     */
    @JSONField
    public String mobile;
}
