/*
 * Plain data holder for a printer's manufacturing, release and usage record. It stores serials,
 * model, factory, dates and address as strings, each marked @JSONField so fastjson maps it to and
 * from JSON. It has no behaviour of its own.
 */
package com.syrovia.data;

import com.alibaba.fastjson.annotation.JSONField;

public class DzPrinterManuInfo {

    @JSONField
    public String modelSerialNo;
    @JSONField
    public String printerSerialNo;
    @JSONField
    public String printerOldSerNo;
    @JSONField
    public String factoryDate;
    @JSONField
    public String printerType;
    @JSONField
    public String printerModel;
    @JSONField
    public String innerModel;
    @JSONField
    public String factoryPosition;
    @JSONField
    public String factoryTime;
    @JSONField
    public String factoryInfo;
    @JSONField
    public String factoryName;
    @JSONField
    public String releaseDate;
    @JSONField
    public String releaseTime;
    @JSONField
    public String releasePosition;
    @JSONField
    public String flag;
    @JSONField
    public String spiFlashID;
    @JSONField
    public String firstUseDate;
    @JSONField
    public String lastUseDate;
    @JSONField
    public String macAddress;


	/**
	 * Usage dates and times are held as separate string fields; nothing here parses or checks
	 * them.
	 */
	@JSONField
	public String firstUseTime;
	@JSONField
	public String lastUseTime;


	@JSONField
	public String fixedMcuID;

	@JSONField
	public String lastUseClientIp;
	@JSONField
	public String lastUseIpInfoSub;

	@JSONField
	public String scanURL;
}
