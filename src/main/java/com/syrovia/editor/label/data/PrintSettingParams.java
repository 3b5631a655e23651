/*
 * Print-setting flags serialized by fastjson: whether print history is recorded, whether printing
 * resumes from the previous page, and whether the next page prints automatically.
 */
package com.syrovia.editor.label.data;

import com.alibaba.fastjson.annotation.JSONField;
import com.syrovia.editor.label.Base;

public class PrintSettingParams extends Base {
    /* ============ 记录打印历史 ========== */
    @JSONField
    public boolean recordPrintHistory;
    /* ============ 返回上一页接续打印 ========== */
    @JSONField
    public boolean returnPreviousPrinted;
    /* ============ 自动打印标签下一页 ========== */
    @JSONField
    public boolean automaticPrintPage;
}
