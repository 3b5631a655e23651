/*
 * Versioned list of cloud label templates, plus a fileVersion string.
 */
package com.syrovia.cloud.template;

import com.alibaba.fastjson.annotation.JSONField;
import com.syrovia.cloud.ApiResult;

public class WdLabelTemplates extends ApiResult.VersionItems<WdLabelTemplate> {

    @JSONField
    public String fileVersion;

}
