/*
 * Single fastjson-serialized flag for ribbon color support.
 */
package com.syrovia.editor.label.data;

import com.alibaba.fastjson.annotation.JSONField;
import com.syrovia.editor.label.Base;

public class PrinterRibbonParam extends Base {
    @JSONField
    public boolean supportRibbonColor;
}
