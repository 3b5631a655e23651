/*
 * Defines the JSON-mapped device-model records: ModelInfo holds one model's name and series, and
 * ModelInfos is a versioned list of them tagged with its factory ID.
 */
package com.syrovia.cloud.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.syrovia.cloud.ApiResult;
import com.syrovia.cloud.Base;
import com.syrovia.common.StringUtils;

/**
 * 机型相关结构。
 */
public interface Model {
    /**
     * 机型的信息。
     */
    class ModelInfo extends Base.CBase {
        /**
         * 对应的机型名称。
         */
        @JSONField
        public String modelName;
        /**
         * 机型系列。
         */
        @JSONField
        public String modelSeries;

        /**
         * The result is Equal only when the other object is a ModelInfo whose name and series both
         * match, with nulls handled by equalsNullable. Every other case is reported as
         * ContentChanged.
         */
        @Override
        public Base.CResult compareTo(Base.CBase other) {
            if (other instanceof Model.ModelInfo) {
                if (StringUtils.equalsNullable(modelName, ((Model.ModelInfo) other).modelName) && StringUtils.equalsNullable(modelSeries, ((Model.ModelInfo) other).modelSeries)) {
                    return Base.CResult.Equal;
                }
            }
            return Base.CResult.ContentChanged;
        }
    }

    /**
     * 机型组信息。
     */
    class ModelInfos extends ApiResult.VersionItems<Model.ModelInfo> {
        /**
         * 对应的厂家ID。
         */
        @JSONField
        public String factoryID;
    }
}
