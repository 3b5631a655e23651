/*
 * Groups the fastjson-mapped bodies of the hello exchange. HelloRequest carries the client's
 * login, device, app and printer identity. HelloResult returns a hello token, the client address
 * and area, several data-version strings, gray-release details and a login token. Because
 * HelloResult extends UserVersion, the user, model and template version fields come with every
 * result.
 */
package com.syrovia.cloud.account;

import com.alibaba.fastjson.annotation.JSONField;
import com.syrovia.cloud.Base;

public class WdAccountHello {

    public static class HelloRequest extends Base {
        @JSONField
        public String loginID;                          // 登录账号
        @JSONField
        public String clientID;                 	    ///<U //客户端Id
        @JSONField
        public String clientType;                       // 客户端类型
        @JSONField
        public String clientOS;                         // 操作系统版本
        @JSONField
        public String appName;		                   ///<U // 应用程序名称
        @JSONField
        public String appVersion;			            ///<U // 应用程序版本
        @JSONField
        public String locateAreaName;
        @JSONField
        public String printerSerialNo;            ///<U  // 打印机序列号
    }

    ///**
     //* 用户版本信息
     // */
    public static class UserVersion extends Base {
        @JSONField
        public String userVersion;          ///< //用户版本
        @JSONField
        public String modelVersion;			  ///<U // 标签模板版本
        @JSONField
        public String templateVersion; 	      ///<U // 电子签章版本
    }



    /**
     * WdAccountHelloCache stores one instance of this as JSON and reads back its laAllowPattern
     * and grayInfo.
     */
    public static class HelloResult extends UserVersion {
        @JSONField
        public String helloToken;            ///< //验证后的Token（客户端获取的HelloToken）
        @JSONField
        public String clientIp;		           ///<U // 客户端的IP
        @JSONField
        public String clientArea;
        /**
         * Kept as a string; no format is fixed here.
         */
        @JSONField
        public String helloTime;
        @JSONField
        public String laAllowPattern;			  ///<U // 标签标识处理模式
        @JSONField
        public String biaoQianCaiZhiLieBiaoVersion;		  ///<U // 标签材质列表的版本号
        @JSONField
        public String consumableInfoVersion;				  ///<U //码纸版本信息
        @JSONField
        public GrayInfo grayInfo;                     ///< //灰度发布信息
        @JSONField
        public String loginID;
        @JSONField
        public String loginToken;		   ///<U //用户登录token
        @JSONField
        public String locateAreaName;
    }

    /**
     * The start and end times are strings, so any comparison with the current time has to parse
     * them in the stated pattern.
     */
    public static class GrayInfo extends Base {
        @JSONField
        public String startTime; 	          ///<U //灰度开始时间(格式：yyyyMMddHHmmss)
        @JSONField
        public String endTime;				  ///<U //灰度结束时间(格式：yyyyMMddHHmmss)
        @JSONField
        public String message;		       ///<U //灰度发布情况中文描述，（给用户查看描述）
        @JSONField
        public String hintUrl;		  ///<U //发布前的提示界面展示的公告页面地址
    }

}
