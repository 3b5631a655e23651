/*
 * Groups the fastjson-mapped data types exchanged during the hello handshake and login.
 * HelloRequest and LoginRequest carry client details to the server. HelloResult extends
 * UserVersion with the hello token and server info, while LoginResult extends User.FactoryUserInfo
 * with the login ID, version strings, login type and time. LoginStatus keeps the user's typed
 * inputs together with a LoginResult and clones both. Classes nested in an interface are
 * implicitly public and static.
 */
package com.syrovia.cloud.login;

import com.alibaba.fastjson.annotation.JSONField;
import com.syrovia.cloud.Base;
import com.syrovia.cloud.user.User;

public interface Login {

    /**
     * LoginResult declares its own copies of these three version fields, since it extends
     * User.FactoryUserInfo instead of this class.
     */
    class UserVersion extends Base {
        @JSONField
        public String userVersion;
        @JSONField
        public String modelVersion;
        @JSONField
        public String templateVersion;
    }

    class HelloRequest extends Base {
        @JSONField
        public String loginID;
        @JSONField
        public String clientID;
        @JSONField
        public String clientType; // personal/client/printer
        @JSONField
        public String clientOS; // windows/android/ios
        @JSONField
        public String appName;
        @JSONField
        public String appVersion;
        @JSONField
        public String printerSerialNo;
        @JSONField
        public String locateAreaName; // 定位的城市名称
    }

    class HelloResult extends UserVersion {

        @JSONField
        public String helloToken;
        @JSONField
        public String helloTime;
        @JSONField
        public String clientIp;
        @JSONField
        public String clientArea;
        @JSONField
        public String locateAreaName;
        @JSONField
        public String grayInfo;
        @JSONField
        public String consumableInfoVersion;
        @JSONField
        public String biaoQianCaiZhiLieBiaoVersion;
        @JSONField
        public String laAllowPattern;
        @JSONField
        public String loginID;
        @JSONField
        public String loginToken;
    }

    class LoginStatus extends Base {
        @JSONField
        public String inputFactory;
        @JSONField
        public String inputPassword;
        @JSONField
        public String inputUserName;
        /**
         * Starts non-null so clone can copy it without a null check; if it is set to null, clone
         * will throw.
         */
        @JSONField
        public LoginResult loginResult = new LoginResult();

        /**
         * Replaces the loginResult reference in the copy with a clone of it, so the copy holds its
         * own LoginResult instead of sharing the original's. A null from super.clone is returned
         * as is.
         */
        @Override
        public Base clone() {
            LoginStatus status = (LoginStatus) super.clone();
            if (status != null) {
                // 深拷贝登录结果
                status.loginResult = (LoginResult) status.loginResult.clone();
            }
            return status;
        }
    }

    class LoginResult extends User.FactoryUserInfo {

        @JSONField
        public String loginID;
        @JSONField
        public String modelVersion;
        @JSONField
        public String templateVersion;
        @JSONField
        public String userVersion;

        /**
         * Defaults to LoginType_LoginNone, so a fresh result reports no successful login.
         */
        @JSONField
        public int loginType = LoginType_LoginNone;       // 当前登录类型
        @JSONField
        public String loginTime;

        @SuppressWarnings("unused")
        public static final int LoginType_LoginNone = 0;
        @SuppressWarnings("unused")
        public static final int LoginType_FactoryName = 1;
        @SuppressWarnings("unused")
        public static final int LoginType_FactoryPassword = 2;  // 工厂级密码
        @SuppressWarnings("unused")
        public static final int LoginType_ManagePassword = 3;  // 运维账户登录
        @SuppressWarnings("unused")
        public static final int LoginType_UserPassword = 4;  // 用户名和密码
        @SuppressWarnings("unused")
        public static final int LoginType_FactoryPublic = 5;
        @SuppressWarnings("unused")
        public static final int LoginType_UserPublic = 6;
        @SuppressWarnings("unused")
        public static final int LoginType_LoginOngoing = 90;  // 登录正在进行
        @SuppressWarnings("unused")
        public static final int LoginType_NeedFactory = 91;

        /**
         * Counts as success only when the type is not none and is below 90, which covers codes 1
         * to 6. Codes 90 (ongoing) and 91 count as not logged in. serialize = false keeps this
         * method from being written out as a JSON property.
         */
        @JSONField(serialize = false)
        public boolean isSuccessLogin() {
            if (loginType == LoginType_LoginNone) return false;
            return (loginType < LoginType_LoginOngoing);
        }

        /**
         * Tests bit 0 of the inherited factoryFlag. For example, factoryFlag 5 (binary 101)
         * returns true and 4 returns false.
         */
        @Override
        @JSONField(serialize = false)
        public boolean hasPublicVisit() {
            return (factoryFlag & 1) != 0;
        }

        /**
         * Tests bit 6 (0x40) of the inherited userFlag. For example, userFlag 0x41 returns true
         * and 0x01 returns false.
         */
        @JSONField(serialize = false)
        public boolean isSelfRegister() {
            return (userFlag & 0x40) != 0;
        }
    }

    class LoginRequest extends Base {
        public static final int LoginMode_Normal = 0;        // 常规登录
        public static final int LoginMode_Auto = 1;        // 自动登录
        public static final int LoginMode_Hello = 9;

        @JSONField
        public String factoryName; // 登录工厂名
        @JSONField
        public String username; // 用户名
        @JSONField
        public String password; // 用户密码或工厂密码
        @JSONField
        public boolean loginAuto; // false 手动  true 自动
        @JSONField
        public String appName; // 终端程序名
        @JSONField
        public String appVersion; // 终端程序版本
        @JSONField
        public String uniDevID; // 唯一识别码
        @JSONField
        public String clientType; // 终端类型("personal", "client", "printer")
        @JSONField
        public String clientID; // 终端ID
        @JSONField
        public String clientOS; // 终端操作系统类型
        @JSONField
        public String printerSerialNo; // 打印机SN
    }

}
