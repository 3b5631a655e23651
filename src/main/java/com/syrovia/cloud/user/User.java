/*
 * Declares the shapes of the cloud user API's replies and requests, which fastjson maps through
 * @JSONField, along with one lookup call. UserInfos.getUserInfos sends a GET to /api/user under
 * sCloudURL with the login ID and the current language code, and passes the parsed UserInfos to
 * the caller's OnComplateRequest. UserInfo holds the fields shared by the user types and decides
 * whether two copies differ; its subclasses add password, factory, login or request fields.
 * sCloudURL is worked out once, when the interface is first initialised.
 */
package com.syrovia.cloud.user;

import android.text.TextUtils;

import app.ids.StringIds;

import com.alibaba.fastjson.annotation.JSONField;
import com.syrovia.cloud.ApiResult;
import com.syrovia.cloud.Base;
import com.syrovia.common.DzApplication;
import com.syrovia.common.DzConfig;
import com.syrovia.common.StringUtils;
import com.yanzhenjie.nohttp.RequestMethod;

import java.util.HashMap;

/**
 * 用户信息类
 */
public interface User {
    /**
     * The base URL is read from the cloud_url config entry and passed through decodeAlphabet. When
     * that entry is unset, the built-in default goes through decodeAlphabet twice: once as the
     * fallback argument and once on the returned value.
     */
    String sCloudURL = StringUtils.decodeAlphabet(DzConfig.getStringOr(StringIds.cloud_url, StringUtils.decodeAlphabet("https://cloud.example:3643")));

    /**
     * The class redeclares userEmail, which hides UserInfo.userEmail, so code that holds the
     * object as a UserInfo reads the inherited field and not this one.
     */
    public static class ResetPasswordResult extends UserInfo
    {
        @JSONField
        public String uniDevID;

        @JSONField
        public String loginID;

        @JSONField
        public String userToken;

        @JSONField
        public String userState;

        @JSONField
        public String userEmail;
    }
    /**
     * This nested class has the same fields as com.syrovia.cloud.verifyCode.RegisterCodeResult,
     * but the two are separate types and neither can be cast to the other.
     */
    public static class RegisterCodeResult extends Base
    {
        @JSONField
        public int templateCode;

        @JSONField
        public String signName;

        @JSONField
        public String verifyCode;

        @JSONField
        public String serverTime;

        @JSONField
        public String timeoutTime;

        @JSONField
        public String mobile;
    }
    public static class UserInfos extends ApiResult.VersionItems<UserInfo> {
        @JSONField
        public String factoryID;

        /**
         * Only onSucceed is overridden, so the callback runs only on success, and a failure does
         * whatever the default in ApiResult.Listener does. A null request is allowed and simply
         * gets no callback.
         */
        public static void getUserInfos(String loginID, final OnComplateRequest request)
        {
            HashMap<String        , Object        > kParams = new HashMap();
            kParams.put("loginID"     , loginID);
            kParams.put("language"    , DzApplication.getLanguage().code);

            ApiResult.request(sCloudURL + "/api/user", kParams, RequestMethod.GET, UserInfos.class
                    , new ApiResult.Listener<UserInfos>() {
                @Override
                public void onSucceed(UserInfos result) {
                    // The base listener's success handling runs first, and only then is the caller
                    // notified.
                    super.onSucceed(result);
                    if (request != null) request.onComplate(result);
                }
            });
        }
    }

    public static class FactoryInfo extends Base {
        /**
         * Bit 0 of factoryFlag grants public access. Bit 0 of UserInfo.userFlag has the opposite
         * meaning and denies it.
         */
        public final static int Flag_PublicVisit = 1 << 0;  // 允许公开访问

        @JSONField
        public String factoryID;

        @JSONField
        public String factoryName;

        @JSONField
        public String factoryPhone;

        @JSONField
        public String defaultUser;

        @JSONField
        public int factoryFlag;
    }

    // 用户信息
    public static class UserInfo extends Base.CBase {
        /**
         * For example, userFlag 0x41 sets both Flag_NoPublicVisit and Flag_SelfRegister, so
         * hasPublicVisit returns false.
         */
        public final static int Flag_NoPublicVisit = 1 << 0;    // 不允许公开访问
        public final static int Flag_SelfRegister  = 1 << 6;    // 用户自行注册

        @JSONField
        public String groupName;

        @JSONField
        public String groupNameF;

        @JSONField
        public String userID;

        @JSONField
        public String username;

        @JSONField
        public String usernameF;

        @JSONField
        public String userPhone;

        @JSONField
        public String userEmail;

        @JSONField
        public int userFlag;

        @JSONField
        public boolean hasManagePassword;

        /**
         * The first argument to union is true if any of the listed fields differ, and
         * TextUtils.equals treats two nulls as equal. usernameF is not compared, so a change only
         * to it is not counted. A new field that should count as a change must be added to this
         * chain. Any other type of object gives BothChanged.
         */
        @Override
        public Base.CResult compareTo(Base.CBase other) {
            Base.CResult ret;
            if (other instanceof UserInfo) {
                UserInfo o = (UserInfo) other;
                ret = Base.CBase.union((userFlag != o.userFlag)
                        || (hasManagePassword != o.hasManagePassword)
                        || !TextUtils.equals(userID, o.userID)
                        || !TextUtils.equals(username, o.username)
                        || !TextUtils.equals(userPhone, o.userPhone)
                        || !TextUtils.equals(userEmail, o.userEmail)
                        || !TextUtils.equals(groupName, o.groupName)
                        || !TextUtils.equals(groupNameF, o.groupNameF), false);
            } else
                ret = Base.CResult.BothChanged;
            return ret;
        }

        /**
         * serialize = false keeps this derived value out of the JSON that fastjson writes.
         */
        @JSONField(serialize = false)
        public boolean hasPublicVisit() {
            return (userFlag & Flag_NoPublicVisit) == 0;
        }
    }

    /**
     * Carries the user's password, manage password and login ID alongside the common user fields.
     */
    public static class UserInfoEx extends UserInfo {
        @JSONField
        public String userPassword;

        @JSONField
        public String managePassword;

        @JSONField
        public String loginID;
    }

    /**
     * Combines a user with the factory it belongs to.
     */
    public static class RegisterUserInfo extends UserInfo {
        @JSONField
        public String defaultUser;

        @JSONField
        public int factoryFlag;

        @JSONField
        public String factoryID;

        @JSONField
        public String factoryName;

        @JSONField
        public String factoryNameF;

        @JSONField
        public String factoryPhone;
    }

    /**
     * passwordType takes one of the PwdType_ constants below, which select the password the
     * request concerns.
     */
    public static class UserRequest extends UserInfo {
        @JSONField
        public int passwordType;

        @JSONField
        public String oldPassword;

        @JSONField
        public String newPassword;

        @JSONField
        public int delUserFlag;

        @JSONField
        public int delFactoryFlag;

        @JSONField
        public int addUserFlag;

        @JSONField
        public int addFactoryFlag;

        @JSONField
        public String loginID;

        @JSONField
        public String defaultUser;

        public static final int PwdType_None    = 0;
        public static final int PwdType_Factory = 1;
        public static final int PwdType_Manage  = 2;
        public static final int PwdType_User    = 3;
    }

    /**
     * Adds loginID to the user-and-factory fields.
     */
    public static class FactoryUserInfo extends RegisterUserInfo {
        @JSONField
        public String loginID;
    }
    public static class UserResult extends FactoryUserInfo {
    }

    /**
     * 加载用户信息回调
     */
    public static interface OnComplateRequest {
        /**
         * The result arrives as a plain Object; getUserInfos passes a UserInfos, so the callback
         * has to cast it.
         */
        public void onComplate(Object result);
    }
}
