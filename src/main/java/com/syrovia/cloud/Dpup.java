/*
 * Holds one upgrade record as fastjson-mapped public fields: the target device series and
 * hardware, version values, release details, a message and a download address.
 */
package com.syrovia.cloud;

import com.alibaba.fastjson.annotation.JSONField;

public interface Dpup {

    class DpupInfo extends Base {
        @JSONField
        public String dpupID;                   /// 升级ID
        @JSONField
        public String deviceSeries;             /// 硬件系列名称
        @JSONField
        public String hardwareFlags;            /// 硬件名称
        @JSONField
        public String releaseTime;              /// 发布时间
        @JSONField
        public String maxCurrSoftVersion;       /// 最大当前版本
        @JSONField
        public String softwareVersion;          /// 软件版本
        /**
         * This is the only numeric version field; softwareVersion and maxCurrSoftVersion are kept
         * as strings.
         */
        @JSONField
        public int upgradeVersion;              /// 升级版本
        @JSONField
        public String dpupMessage;              /// 升级信息
        @JSONField
        public int flag;                        /// 标识
        @JSONField
        public String baseModel;
        @JSONField
        public String downloadURL;
    }
}
