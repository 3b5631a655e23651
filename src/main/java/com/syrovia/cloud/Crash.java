/*
 * Defines the JSON body of a crash report as fastjson-mapped public fields. It carries the login,
 * client, app and printer identity, along with the crash text and a numeric level.
 */
package com.syrovia.cloud;

import com.alibaba.fastjson.annotation.JSONField;

public interface Crash {

    class CrashRequest extends Base {
        @JSONField
        public String loginID;              /// 登录账号
        @JSONField
        public String clientID;             /// 客户端ID
        @JSONField
        public String clientType;           /// 客户端类型
        @JSONField
        public String clientVersion;        /// 客户端版本
        @JSONField
        public String appName;              /// 应用程序名称
        @JSONField
        public String appVersion;           /// 应用程序版本
        @JSONField
        public String printerSerialNo;      /// 打印机序列号

        @JSONField
        public String detailInfo;           /// 错误详细信息
        @JSONField
        public int flag;                     /// 标识
    }
}
