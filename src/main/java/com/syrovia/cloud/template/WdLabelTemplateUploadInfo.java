/*
 * Upload request body: a template plus its content and a userIDs string, mapped by fastjson.
 */
package com.syrovia.cloud.template;

import com.alibaba.fastjson.annotation.JSONField;

public class WdLabelTemplateUploadInfo extends WdLabelTemplate {
    @JSONField
    public String templateContent;
    @JSONField
    public String userIDs;
}
