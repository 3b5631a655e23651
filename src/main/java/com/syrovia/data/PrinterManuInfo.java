/*
 * Decodes the consumable data a printer reports into a header plus one ConsumableInfo2 per record,
 * then compares or prints the result. parseData sets the header fields first and replaces
 * consumables only after every record has been decoded. A failure part-way can therefore leave new
 * header values next to an older list. equals and ConsumableInfo2.isSameAs compare the same
 * per-record fields and leave out leftLength, leftPages and the raw fields, so a change only in
 * remaining length or pages is not a difference. The public fields carry fastjson JSONField
 * annotations.
 */
package com.syrovia.data;

import com.alibaba.fastjson.annotation.JSONField;
import com.syrovia.common.DzArrays;
import com.syrovia.common.IntValue;
import com.syrovia.common.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * PrinterManuInfo 用来描述打印机上的碳带、标签等耗材的信息
 */
public class PrinterManuInfo {
    // 对象对应的文档 JSONField 注解表示对象要遵循转JSON的规则
    @JSONField
    public int consumableVersion;
    /**
     * Two-character product code decoded from bytes 2 and 3 of the data.
     */
    @JSONField
    public String product;
    /**
     * Low four bits of byte 1. consumableTypeString gives labels for values 0 to 4.
     */
    @JSONField
    public int consumableType;
    /**
     * Set by parseData only when the data has bytes past index 7 and every record decodes. List
     * order follows record order in the data.
     */
    @JSONField
    public List<ConsumableInfo2> consumables;

    /**
     * Returns a fixed label for types 0 to 4 and an empty string for any other value.
     */
    public String consumableTypeString() {
        switch (consumableType) {
            case 0:
                return "热转印碳带";
            case 1:
                return "热转印标签";
            case 2:
                return "热转印一体耗材";
            case 3:
                return "热敏标签";
            case 4:
                return "线号机套管/热缩管";
            default:
                return "";
        }
    }

    /**
     * Maps two-character product codes to display labels for printer models. Filled once in the
     * static block below.
     */
    private static Map<String, String> productMap;

    static {
        productMap = new HashMap<String, String>();
        productMap.put("R1", "DT20/DT60/DT61");
        productMap.put("R2", "DT7330");
        productMap.put("R3", "DT6250");
        productMap.put("R4", "DT9600");
        productMap.put("U1", "DT210/iT-3100");
        productMap.put("U2", "DT5150/DT5153");
        productMap.put("U3", "DT-320");
        productMap.put("U4", "DT5200");
        productMap.put("U5", "DT5250");
        productMap.put("U6", "DT5330");
        productMap.put("U7", "DT5670");
        productMap.put("U8", "DT5153");
        productMap.put("U9", "T0");
        productMap.put("UA", "T1");
        productMap.put("P0", "P0");
        productMap.put("P1", "P1");
        productMap.put("P2", "DP100/YLF");
        productMap.put("P4", "DP40/DP43/DP45");
        productMap.put("P8", "DP9210");
    }

    /**
     * Compares the header fields first, then the records pairwise by index.
     */
    public boolean equals(PrinterManuInfo info) {
        if (info == null) return false;
        if (this.consumableVersion != info.consumableVersion) return false;
        if (!StringUtils.equalsNullable(this.product, info.product)) return false;
        if (this.consumableType != info.consumableType) return false;

        // When this object has no records, the result is true whatever info holds.
        if (this.consumables == null || this.consumables.size() <= 0) return true;
        // Once this side has records, the other side needs the same number, or the result is
        // false.
        if (info.consumables == null || info.consumables.size() == 0) return false;
        if (this.consumables.size() != info.consumables.size()) return false;

        // Compares the same fields as isSameAs. leftLength, leftPages, rawFlags and rawCaizhi are
        // not compared.
        for (int index = 0; index < this.consumables.size(); index++) {
            if (this.consumables.get(index).busyFlag != info.consumables.get(index).busyFlag) return false;
            if (this.consumables.get(index).readResult != info.consumables.get(index).readResult) return false;
            if (this.consumables.get(index).chipType != info.consumables.get(index).chipType) return false;
            if (this.consumables.get(index).mark != info.consumables.get(index).mark) return false;
            if (this.consumables.get(index).ribbonColor != info.consumables.get(index).ribbonColor) return false;
            if (this.consumables.get(index).consumableType != info.consumables.get(index).consumableType)
                return false;
            if (this.consumables.get(index).serialNo != info.consumables.get(index).serialNo) return false;
            if (this.consumables.get(index).customer != info.consumables.get(index).customer) return false;
            if (this.consumables.get(index).subType != info.consumables.get(index).subType) return false;
            if (this.consumables.get(index).totalLength != info.consumables.get(index).totalLength) return false;
            if (!StringUtils.equalsNullable(this.consumables.get(index).product, info.consumables.get(index).product))
                return false;
            if (this.consumables.get(index).size != info.consumables.get(index).size) return false;
            if (!StringUtils.equalsNullable(this.consumables.get(index).templateID, info.consumables.get(index).templateID))
                return false;
            if (this.consumables.get(index).caizhiType != info.consumables.get(index).caizhiType) return false;
            if (this.consumables.get(index).trade != info.consumables.get(index).trade) return false;
            if (this.consumables.get(index).subTrade != info.consumables.get(index).subTrade) return false;
            if (this.consumables.get(index).addInfo != info.consumables.get(index).addInfo) return false;
            if (this.consumables.get(index).totalPages != info.consumables.get(index).totalPages) return false;
            if (this.consumables.get(index).pageWidth != info.consumables.get(index).pageWidth) return false;
            if (this.consumables.get(index).pageHeight != info.consumables.get(index).pageHeight) return false;
            if (this.consumables.get(index).gapType != info.consumables.get(index).gapType) return false;
            if (this.consumables.get(index).gapLength != info.consumables.get(index).gapLength) return false;
            if (this.consumables.get(index).darkAdjust != info.consumables.get(index).darkAdjust) return false;
            if (this.consumables.get(index).maxDarkness != info.consumables.get(index).maxDarkness) return false;
            if (this.consumables.get(index).minDarkness != info.consumables.get(index).minDarkness) return false;
            if (this.consumables.get(index).rfidParams != info.consumables.get(index).rfidParams) return false;
            if (this.consumables.get(index).rfidCenterDiffType != info.consumables.get(index).rfidCenterDiffType)
                return false;
            if (this.consumables.get(index).rfidCenterDiffValue != info.consumables.get(index).rfidCenterDiffValue)
                return false;
        }

        return true;
    }

    /**
     * Returns false on null or empty input, on any record shorter than 23 bytes, and on any record
     * with a non-zero read result. Otherwise it returns true, including for input too short to
     * hold records, which leaves consumables unchanged.
     */
    public boolean parseData(byte[] bytes) {
        if (bytes == null || bytes.length == 0) return false;

        if (bytes.length > 1) {
            // The top three bits are kept in place, not shifted. For example, 0x23 gives
            // consumableVersion 0x20 (32) and consumableType 3.
            consumableVersion = bytes[1] & 0xE0;
            consumableType = bytes[1] & 0x0F;
        }
        if (bytes.length > 3) {
            product = StringUtils.bytesToString(new byte[]{bytes[2], bytes[3]});
        }

        boolean isMsb = false;
        // bytes[6] 为 0x12 时按高位优先解析
        if (bytes.length > 6 && bytes[6] == 0x12) isMsb = true;
        // isMsb is passed to every multi-byte bytesToInt call below. It sets the byte order of
        // serialNo, customer, leftLength and the extended 16-bit fields.
        if (bytes.length > 7) {
            List<ConsumableInfo2> consumableInfoList = new ArrayList<ConsumableInfo2>();
            // Records start at index 7. Each is led by a length byte L and spans L + 1 bytes,
            // including that byte. For example, bytes[7] = 0x3F gives a 64-byte record, which is
            // enough for the extended fields.
            int start = 7;
            while (start < bytes.length) {
                int end = start + 1 + (bytes[start] & 0xFF);
                byte[] data = DzArrays.copyOfRangeBytes(bytes, start, end);
                start = end;
                // A null or short slice ends the parse before consumables is assigned, so the
                // previous list stays.
                if (data == null || data.length < 23) return false;
                ConsumableInfo2 info = new ConsumableInfo2();
                info.busyFlag = data[1] & 0xFF;
                info.readResult = data[2] & 0xFF;

                // 读取结果非 0 时直接返回失败
                if (info.readResult != 0) return false;
                info.chipType = data[3] & 0xFF;
                info.mark = data[4] & 0xFF;
                // rawFlags keeps the whole byte. The low five bits give ribbonColor and the top
                // three give consumableType, so 0x45 gives color 5 and type 2.
                info.rawFlags = data[6] & 0xFF;
                info.ribbonColor = data[6] & 0x1F;
                info.consumableType = (data[6] & 0xE0) >> 5;
                // Bytes 8 to 11 form serialNo and bytes 12 to 13 form customer, in the byte order
                // chosen by isMsb.
                info.serialNo = IntValue.bytesToInt(DzArrays.copyOfRangeBytes(data, 8, 12), isMsb);
                info.customer = IntValue.bytesToInt(DzArrays.copyOfRangeBytes(data, 12, 14), isMsb);
                info.subType = data[14] & 0xFF;
                int len = data[15] & 0xFF;
                // Lengths up to 200 count in halves, and lengths above 200 count in steps of 10
                // from 100. For example, 150 gives 75.0, 200 gives 100.0 and 210 gives 200.0.
                if (len <= 200)
                    info.totalLength = len * 0.5;
                else
                    info.totalLength = 100 + (len - 200) * 10.0;
                info.leftLength = IntValue.bytesToInt(DzArrays.copyOfRangeBytes(data, 16, 20), isMsb);
                info.product = StringUtils.bytesToString(DzArrays.copyOfRangeBytes(data, 20, 22));
                info.size = data[22] & 0xFF;

                // Fields from templateID onward are read only from records of at least 64 bytes.
                // Shorter records leave them at their defaults: null, 0 or 0.0.
                if (data.length >= 64) {
                    // templateID comes from bytes 24 to 43, a 20-byte slice.
                    info.templateID = StringUtils.bytesToString(DzArrays.copyOfRangeBytes(data, 24, 44));
                    info.rawCaizhi = IntValue.bytesToInt(DzArrays.copyOfRangeBytes(data, 44, 46), isMsb);
                    // The 16-bit word splits into bits 12 to 15 for caizhiType, bits 4 to 10 for
                    // trade and bits 0 to 3 for subTrade, with bit 11 not read. For example,
                    // 0x3125 gives 3, 18 and 5.
                    info.caizhiType = (info.rawCaizhi & 0xF000) >> 12;
                    info.trade = (info.rawCaizhi & 0x07F0) >> 4;
                    info.subTrade = (info.rawCaizhi & 0x000F);
                    info.addInfo = IntValue.bytesToInt(DzArrays.copyOfRangeBytes(data, 46, 48), isMsb);
                    info.totalPages = IntValue.bytesToInt(DzArrays.copyOfRangeBytes(data, 48, 50), isMsb);
                    info.leftPages = IntValue.bytesToInt(DzArrays.copyOfRangeBytes(data, 50, 52), isMsb);
                    // A raw value of 0xFFFF is stored as -1.
                    if (info.leftPages == 0xFFFF) info.leftPages = -1;
                    // Raw page sizes are scaled by 0.1, so 500 becomes 50.0.
                    info.pageWidth = 0.1 * IntValue.bytesToInt(DzArrays.copyOfRangeBytes(data, 52, 54), isMsb);
                    info.pageHeight = 0.1 * IntValue.bytesToInt(DzArrays.copyOfRangeBytes(data, 54, 56), isMsb);
                    // Bits 0 to 2 give gapType, bits 3 to 6 give the whole part of gapLength, and
                    // bit 7 adds 0.5. For example, 0x9A gives type 2 and length 3.5.
                    info.gapType = data[56] & 0x07;
                    info.gapLength = ((data[56] & 0x78) >> 3) + 0.5 * ((data[56] & 0x80) != 0 ? 1 : 0);
                    info.darkAdjust = data[58] & 0xFF;

                    // Both 0x00 and 0xFF set both darkness limits to 0. Otherwise the high nibble
                    // is the maximum and the low nibble the minimum, so 0x93 gives 9 and 3.
                    if (data[59] == 0x00 || (data[59] & 0xFF) == 0xFF) {
                        info.minDarkness = 0;
                        info.maxDarkness = 0;
                    } else {
                        info.maxDarkness = (data[59] & 0xF0) >> 4;
                        info.minDarkness = (data[59] & 0x0F);
                    }

                    info.rfidParams = data[60] & 0xFF;
                    // The top two bits of byte 62 give the type, and the low six bits give the
                    // value.
                    info.rfidCenterDiffType = (data[62] & 0xC0) >> 6;
                    int rfidCenterDiffValue = data[62] & 0x3F;
                    // Values up to 50 count in steps of 3, and higher values count in steps of 10
                    // from 150. For example, 20 gives 60, 50 gives 150 and 63 gives 280.
                    if (rfidCenterDiffValue >= 0 && rfidCenterDiffValue <= 0x32)
                        info.rfidCenterDiffValue = rfidCenterDiffValue * 3;
                    else
                        info.rfidCenterDiffValue = 150 + (rfidCenterDiffValue - 50) * 10;
                }

                consumableInfoList.add(info);
            }
            // Assigned only after every record has decoded, so the earlier failure returns keep
            // the old list.
            consumables = consumableInfoList;
        }

        return true;
    }

    /**
     * Builds a multi-line dump of the header and then each record's fields. rawFlags and rawCaizhi
     * are not printed.
     */
    @Override
    public String toString() {
        String terms = "consumableVersion : " + consumableVersion;
        terms += "\n product : " + product;
        terms += "\n consumableType : " + consumableType;
        if (this.consumables == null || this.consumables.isEmpty()) return terms;

        for (int index = 0; index < this.consumables.size(); index++) {
            terms += "\n     consumable" + index + "{";
            terms += "\n     busyFlag : " + this.consumables.get(index).busyFlag;
            terms += "\n     readResult : " + this.consumables.get(index).readResult;
            terms += "\n     chipType : " + this.consumables.get(index).chipType;
            terms += "\n     mark : " + this.consumables.get(index).mark;
            terms += "\n     ribbonColor : " + this.consumables.get(index).ribbonColor;
            terms += "\n     consumableType : " + this.consumables.get(index).consumableType;
            terms += "\n     serialNo : " + this.consumables.get(index).serialNo;
            terms += "\n     customer : " + this.consumables.get(index).customer;
            terms += "\n     subType : " + this.consumables.get(index).subType;
            terms += "\n     totalLength : " + this.consumables.get(index).totalLength;
            terms += "\n     leftLength : " + this.consumables.get(index).leftLength;
            terms += "\n     product : " + this.consumables.get(index).product;
            terms += "\n     size : " + this.consumables.get(index).size;
            terms += "\n     templateID : " + this.consumables.get(index).templateID;
            terms += "\n     caizhiType : " + this.consumables.get(index).caizhiType;
            terms += "\n     trade : " + this.consumables.get(index).trade;
            terms += "\n     subTrade : " + this.consumables.get(index).subTrade;
            terms += "\n     addInfo : " + this.consumables.get(index).addInfo;
            terms += "\n     totalPages : " + this.consumables.get(index).totalPages;
            terms += "\n     leftPages : " + this.consumables.get(index).leftPages;
            terms += "\n     pageWidth : " + this.consumables.get(index).pageWidth;
            terms += "\n     pageHeight : " + this.consumables.get(index).pageHeight;
            terms += "\n     gapType : " + this.consumables.get(index).gapType;
            terms += "\n     gapLength : " + this.consumables.get(index).gapLength;
            terms += "\n     darkAdjust : " + this.consumables.get(index).darkAdjust;
            terms += "\n     maxDarkness : " + this.consumables.get(index).maxDarkness;
            terms += "\n     minDarkness : " + this.consumables.get(index).minDarkness;
            terms += "\n     rfidParams : " + this.consumables.get(index).rfidParams;
            terms += "\n     rfidCenterDiffType : " + this.consumables.get(index).rfidCenterDiffType;
            terms += "\n     rfidCenterDiffValue : " + this.consumables.get(index).rfidCenterDiffValue;
            terms += "\n }";
        }
        return terms;
    }

    /**
     * 打印机耗材信息
     **/
    public static class ConsumableInfo2 {
        /**
         * Whole byte 6 of the record, from which ribbonColor and consumableType are taken.
         */
        public int rawFlags;
        // 忙闲标示
        public int busyFlag;
        // 读取RFID的结果
        public int readResult;
        // 芯片类型
        public int chipType;
        /**
         * Byte 4 of the record.
         */
        public int mark;
        /**
         * Low five bits of byte 6, from 0 to 31.
         */
        public int ribbonColor;
        /**
         * Top three bits of byte 6, from 0 to 7.
         */
        public int consumableType;
        // 生产批号
        public int serialNo;
        // 客户信息
        public int customer;
        // 子类型
        public int subType;
        // 耗材总长
        public double totalLength;
        // 当前剩余
        public int leftLength;
        // 打印机型号代码
        public String product;
        // 耗材尺寸
        public int size;

        // 以下字段仅在数据长度不少于 64 字节时解析

        // 模板ID
        public String templateID;

        // 耗材材质类型
        public int caizhiType;
        // 耗材行业分类
        public int trade;
        // 耗材子行业分类
        public int subTrade;
        // 耗材预留信息
        public int addInfo;
        // 耗材总页数
        public int totalPages;
        // 耗材剩余页数
        public int leftPages;
        // 耗材页的宽
        public double pageWidth;
        // 耗材页的高
        public double pageHeight;
        // 耗材Gap
        public int gapType;
        /**
         * Whole units from bits 3 to 6 of byte 56, plus 0.5 when bit 7 is set. The result is
         * always a multiple of 0.5 from 0 to 15.5.
         */
        public double gapLength;
        // 浓度调节值
        public int darkAdjust;
        // 最大最小浓度
        public int maxDarkness;
        /**
         * Low nibble of byte 59, or 0 when that byte is 0x00 or 0xFF.
         */
        public int minDarkness;
        // RFID参数
        public int rfidParams;
        // RFID校准类型
        public int rfidCenterDiffType;
        /**
         * Raw 16-bit word from bytes 44 and 45, from which caizhiType, trade and subTrade are
         * taken.
         */
        public int rawCaizhi;
        // RFID校准值
        public int rfidCenterDiffValue;

        /**
         * Compares every decoded field except leftLength, leftPages, rawFlags and rawCaizhi. The
         * doubles are compared exactly, so values decoded from identical bytes match.
         */
        public boolean isSameAs(ConsumableInfo2 info) {
            if (info == null) return false;

            if (this.busyFlag != info.busyFlag) return false;
            if (this.readResult != info.readResult) return false;
            if (this.chipType != info.chipType) return false;
            if (this.mark != info.mark) return false;
            if (this.ribbonColor != info.ribbonColor) return false;
            if (this.consumableType != info.consumableType) return false;
            if (this.serialNo != info.serialNo) return false;
            if (this.customer != info.customer) return false;
            if (this.subType != info.subType) return false;
            if (this.totalLength != info.totalLength) return false;
            if (!StringUtils.equalsNullable(this.product, info.product)) return false;
            if (this.size != info.size) return false;
            if (!StringUtils.equalsNullable(this.templateID, info.templateID)) return false;
            if (this.caizhiType != info.caizhiType) return false;
            if (this.trade != info.trade) return false;
            if (this.subTrade != info.subTrade) return false;
            if (this.addInfo != info.addInfo) return false;
            if (this.totalPages != info.totalPages) return false;
            if (this.pageWidth != info.pageWidth) return false;
            if (this.pageHeight != info.pageHeight) return false;
            if (this.gapType != info.gapType) return false;
            if (this.gapLength != info.gapLength) return false;
            if (this.darkAdjust != info.darkAdjust) return false;
            if (this.maxDarkness != info.maxDarkness) return false;
            if (this.minDarkness != info.minDarkness) return false;
            if (this.rfidParams != info.rfidParams) return false;
            if (this.rfidCenterDiffType != info.rfidCenterDiffType) return false;
            return this.rfidCenterDiffValue == info.rfidCenterDiffValue;
        }
    }
}
