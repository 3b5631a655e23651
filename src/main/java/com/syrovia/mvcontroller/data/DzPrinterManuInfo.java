/*
 * Plain data holder for a printer's manufacturing, release and usage record, read and written as
 * JSON by fastjson. Every field is a public String marked with a bare @JSONField, so each one maps
 * to the JSON key of the same name. Even the date, time and address fields are kept as raw text,
 * with no parsing or checks.
 */
package com.syrovia.mvcontroller.data;

import com.alibaba.fastjson.annotation.JSONField;

public class DzPrinterManuInfo {

    @JSONField public String macAddress;
    @JSONField public String fixedMcuID;
    @JSONField public String spiFlashID;
    @JSONField public String printerModel;
    @JSONField public String modelSerialNo;
    @JSONField public String printerType;
    @JSONField public String factoryTime;
    @JSONField public String printerSerialNo;
    @JSONField public String lastUseClientIp;
    @JSONField public String flag;
    @JSONField public String scanURL;
    @JSONField public String factoryDate;
    @JSONField public String releaseDate;
    @JSONField public String releaseTime;
    @JSONField public String firstUseDate;
    @JSONField public String innerModel;
    @JSONField public String lastUseDate;
    @JSONField public String lastUseTime;
    @JSONField public String lastUseIpInfoSub;
    @JSONField public String factoryPosition;
    @JSONField public String factoryInfo;
    @JSONField public String factoryName;
    @JSONField public String firstUseTime;
    @JSONField public String releasePosition;
    @JSONField public String printerOldSerNo;

}
