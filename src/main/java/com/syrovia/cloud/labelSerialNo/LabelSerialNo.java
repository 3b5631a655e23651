/*
 * Holds one label serial-number record as public fastjson-mapped fields. LabelSerialNoRequest
 * parses every server reply into it, and LabelSerialNoManager reads product, serialNo, leftLength
 * and leftPages from it to build upload and download requests.
 */
package com.syrovia.cloud.labelSerialNo;

import com.alibaba.fastjson.annotation.JSONField;
import com.syrovia.cloud.Base;

/**
 * 标签流水号业务
 */
public class LabelSerialNo extends Base {
    @JSONField
    public String product;

    @JSONField
    public String templateID; //模板ID。

    @JSONField
    public int customer; //客戶代码。

    @JSONField
    public int groupID; //组号。

    @JSONField
    public int totalLength; //标签实际总长度。

    @JSONField
    public int totalPages; //标签实际总页数。

    @JSONField
    public int mask; //数据掩码。

    @JSONField
    public int pageWidth; //每页标签宽度。

    @JSONField
    public int pageHeight; //每页标签高度。

    @JSONField
    public int addiInfo; //附加信息。

    /**
     * Values 0 and 4 are the ones uploadLabelSerialNoWithProduct treats as ribbon, but that method
     * takes the type as its own argument, not from this field.
     */
    @JSONField
    public int type; //标签类型，类型信息有：热转印=0，连续纸=1，固定纸=2，热敏=3，碳带=4。

    @JSONField
    public String createTime; //最初创建时间。

    @JSONField
    public String visitTime; //最后访问时间。

    @JSONField
    public int serialNo; //标签流水号。

    @JSONField
    public int leftLength; //标签剩余长度。

    @JSONField
    public int leftPages; //标签剩余页数。
}
