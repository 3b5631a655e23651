/*
 * Holds an access token parsed from the JSON fields access_token and expires_in, plus a locally
 * computed absolute expiry time in milliseconds that decides whether the token is still usable.
 */
package com.syrovia.cloud.ocr.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.syrovia.cloud.Base;

/**
 * access_token 回复参数的保存类
 */
public class AccessToken extends Base {
    /** 获取到的凭证 */
    @JSONField(name = "access_token")
    private String accessToken;
    /** 凭证有效时间，单位秒 */
    @JSONField(name = "expires_in")
    private int expiresIn;

    // 到期的时间
    private volatile long expiresTime = -1;

    public String getAccessToken() {
        return accessToken;
    }

    public int getExpiresIn() {
        return expiresIn;
    }

    public long getExpiresTime() {
        return expiresTime;
    }

    public boolean isValid() {
        long curTime = System.currentTimeMillis();
        // Needs an expiry to be set and more than 72 hours left; after setExpiresOut(2592000),
        // which is 30 days, this turns false after 27 days.
        return (expiresTime != -1) && ((expiresTime-1000*60*60*72) - curTime > 0);
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setExpiresIn(int expiresIn) {
        this.expiresIn = expiresIn;
    }

    public void setExpiresOut(int expires) {
        // Takes seconds from now; setExpiresIn does not update expiresTime.
        expiresTime = System.currentTimeMillis() + (1000L*expires);
    }

    public void setExpiresTime(long expiresTime) {
        this.expiresTime = expiresTime;
    }

}
