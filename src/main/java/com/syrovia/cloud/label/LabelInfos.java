/*
 * A versioned list of LabelInfo entries read from JSON, plus its fileVersion.
 */
package com.syrovia.cloud.label;

import com.alibaba.fastjson.annotation.JSONField;
import com.syrovia.cloud.ApiResult;

public class LabelInfos extends ApiResult.VersionItems<LabelInfo> {
    @JSONField
    public String fileVersion;
}
