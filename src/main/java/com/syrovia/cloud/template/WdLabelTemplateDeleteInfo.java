/*
 * Carries a template's fields plus a printer series and a login ID, both marked as JSON fields.
 */
package com.syrovia.cloud.template;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 标签模板删除信息，在模板信息之外附带登录ID和打印机系列
 *
 */
public class WdLabelTemplateDeleteInfo extends WdLabelTemplate {
    @JSONField
    public String printerSeries;    // 打印机系列

    @JSONField
    public String loginID;          // 登录ID
}
