/*
 * Parses a BLE advertisement byte array into its flags, 16-bit UUID list, full and short names and
 * manufacturer bytes. It then tries to read those manufacturer bytes as a vendor record holding
 * packet sizes, wait times, a service UUID, an area code and feature flags. valueOf walks the
 * length-prefixed segments, copies the types it knows, and fills detongInfo from the 0xFF segment,
 * leaving it null when the bytes do not match. HasDeviceFlag tests bits of that record, and
 * toString prints everything for logging.
 */
package com.syrovia.bluetooth;

import android.util.Log;

import com.syrovia.common.DzByte;
import com.syrovia.common.DzInteger;
import com.syrovia.common.DzString;

import java.util.Arrays;
import java.util.Base64;

public class BleScanRecord
{
    /**
     * Payloads from the parsed segments; a later segment of the same type overwrites an earlier
     * one, and a field stays null when its type is absent.
     */
    public byte[] flags;
    public byte[] uncompletedUUID16;
    public String fullName;
    public String shortName;

    public byte[] factoryInfo;

    public DetongFactoryInfo detongInfo;

    /**
     * Bit masks that HasDeviceFlag tests against the record's deviceFlags.
     */
    public static final int DeviceFlags_AuxChannel = 0x00000001;
    public static final int DeviceFlags_MultiConn = 0x00000002;

    public boolean HasDeviceFlag(final int flag)
    {
        if (detongInfo == null)
            return false;

        // Any overlap counts, so passing DeviceFlags_AuxChannel | DeviceFlags_MultiConn returns
        // true if either bit is set.
        return (flag & DzInteger.toInteger(detongInfo.deviceFlags)) != 0;
    }

    // scanRecord 由若干数据段组成，每段格式为：1字节长度 + 1字节类型 + 数据（长度包含类型字节）
    //
    // 解析的类型：
    // 0x01 = 设备的flags
    // 0x02 = 设备的 Uncompleted UUID 16
    // 0x08 = 设备的短名称
    // 0x09 = 设备的名称
    // 0xFF = 设备的厂商信息
    //      迪桐厂商信息的内容：
    //      35 33     // 固定值（字符'5','3'的ASCII码）
    //      第2字节   // 设备主类型
    //      第3字节   // 普通小票打印机的建议数据包大小（以20字节为单位）
    //      第4字节   // 普通小票打印机的建议数据包间隔时间
    //      第5字节   // 想迹打印机的建议数据包大小（以20字节为单位）
    //      第6字节   // 想迹打印机的建议数据包间隔时间
    //      第7~10字节 // 想迹打印机的Service UUID（逆序输出为十六进制）
    //      第11字节  // 想迹打印机的图像处理区域
    //      第12~13字节 // 设备特殊功能标志，参见 DeviceFlags_XXX

    public static class DetongFactoryInfo
    {
        public short deviceMainType;
        public short suggestedMtuI;
        public short suggestedWaitI;
        public short suggestedMtuA;
        public short suggestedWaitA;
        public String suggestedUUID;
        public char locateArea;
        public short deviceFlags;

        /**
         * Accepts only strings of at least 16 characters that begin with N then T. The whole
         * string, prefix included, is Base64-decoded and passed to the byte overload, and any
         * exception along the way yields null.
         */
        public static DetongFactoryInfo valueOf(String manufData)
        {
            // 根据上面说明的结构，解码数据
            if (DzString.isEmpty(manufData)) // 长度为0或者null
                return null;

            if (manufData.length() < 16) // 长度不足
                return null;

            // 迪桐厂商信息以"NT"字符开头，内容以Base64解码
            if (manufData.charAt(0) != 'N' || manufData.charAt(1) != 'T')
                return null;

            try {
                byte[] buffer = Base64.getDecoder().decode(manufData);
                return valueOf(buffer);
            }
            catch (Throwable e) {
                Log.i("", "DetongFactoryInfo.valueOf() exception!");
            }

            // 解码失败
            return null;
        }

        /**
         * At least 14 bytes are needed because the fields read indexes 0 through 13; any extra
         * bytes are ignored.
         */
        public static DetongFactoryInfo valueOf(byte[] factoryInfo)
        {
            // 根据上面说明的结构，解码数据
            if (factoryInfo == null || factoryInfo.length < 14) // 长度不足
                return null;

            // 第0个字节为'5'、第一个字节为'3'时，才认为是迪桐的厂商信息
            if (factoryInfo[0] != '5' || factoryInfo[1] != '3')
                return null;

            // The size fields are stored in 20-byte units, so a stored 12 becomes 240.
            DetongFactoryInfo detongInfo = new DetongFactoryInfo();

            // 设备主类型
            detongInfo.deviceMainType = DzInteger.toShort(factoryInfo[2]);

            // 普通小票打印机的建议数据包大小（以20字节为单位）
            detongInfo.suggestedMtuI = (short) (DzInteger.toShort(factoryInfo[3]) * 20);

            // 普通小票打印机的建议数据包间隔时间
            detongInfo.suggestedWaitI = DzInteger.toShort(factoryInfo[4]);

            // 想迹打印机的建议数据包大小（以20字节为单位）
            detongInfo.suggestedMtuA = (short) (DzInteger.toShort(factoryInfo[5]) * 20);

            // 想迹打印机的建议数据包间隔时间
            detongInfo.suggestedWaitA = DzInteger.toShort(factoryInfo[6]);

            // 想迹打印机的Service UUID
            detongInfo.suggestedUUID = BleScanRecord.uuidToString(factoryInfo, 7, 11, false);

            // 想迹打印机的图像处理区域
            detongInfo.locateArea = (char) factoryInfo[11];

            // 设备特殊功能标志
            detongInfo.deviceFlags = DzInteger.toShort(factoryInfo[12], factoryInfo[13]);

            return detongInfo;
        }
    };

    /**
     * 解析广播数据
     */
    public static BleScanRecord valueOf(byte[] scanRecord) {
        // Two bytes or fewer can hold no segment with data, so such input gives null.
        if (scanRecord == null || scanRecord.length <= 2)
            return null;

        BleScanRecord ret = new BleScanRecord();

        // 解析数据
        int packageSize = 0;
        // i always points at a segment's length byte. For 02 01 06 05 09 41 42 43 44: at i=0 the
        // length is 2, packageLast is 3 and flags becomes {06}. i then moves to 3, where length 5
        // gives packageLast 9 and bytes 5 to 8 become the full name. Finally i reaches 9, the end.
        for (int i = 0; i < scanRecord.length; i += packageSize) {
            packageSize = DzInteger.toInteger(scanRecord[i]);
            // A length of 0, as in zero padding, steps one byte; a length of 1 is a type with no
            // data and steps two.
            if (packageSize <= 1) {
                packageSize += 1;
                continue;
            }

            // Exclusive end of the segment: the length byte at i, then packageSize bytes of type
            // and data.
            int packageLast = i + packageSize + 1;
            if (packageLast > scanRecord.length)
            {
                // 超过scanRecord的最大长度，表示解析有误
                return null;
            }

            switch (scanRecord[i + 1])
            {
            case 0x01:
                ret.flags = Arrays.copyOfRange(scanRecord, i + 2, packageLast);
                break;
            case 0x02:
                ret.uncompletedUUID16 = Arrays.copyOfRange(scanRecord, i + 2, packageLast);
                break;
            case 0x09: // 全名称
                ret.fullName = DzString.createStringWithTailZero(scanRecord, i + 2, packageLast, "utf-8");
                break;
            case 0x08: // 短名称
                ret.shortName = DzString.createStringWithTailZero(scanRecord, i + 2, packageLast, "utf-8");
                break;
            case (byte) 0xFF:
                ret.factoryInfo = Arrays.copyOfRange(scanRecord, i + 2, packageLast);
                break;
            }

            // 跳过长度字节本身
            packageSize += 1;
        }

        // Runs once after all segments; with no 0xFF segment, factoryInfo is null and so is the
        // parsed record.
        ret.detongInfo = DetongFactoryInfo.valueOf(ret.factoryInfo);

        return ret;
    }

    /**
     * Null or empty input gives null rather than an empty string or a lone prefix.
     */
    public static String uuidToString(byte[] data, boolean hasPreifx)
    {
        if (data == null || data.length <= 0)
            return null;

        return uuidToString(data, 0, data.length, hasPreifx);
    }

    public static String uuidToString(byte[] data, int startpos, int endpos, boolean hasPreifx)
    {
        if (data == null)
            return null;

        StringBuilder ret = new StringBuilder();
        if (hasPreifx)
            ret.append("0x");
        // Bytes are written from endpos - 1 down to startpos, so the order is reversed: bytes
        // {0x12, 0x34} print as 34 then 12, each in DzInteger.toHexString form.
        for (int i = endpos-1; i >= startpos; --i)
            ret.append(DzInteger.toHexString(data[i]));
        return ret.toString();
    }

    @Override
    public String toString()
    {
        // uncompletedUUID16 is printed reversed with an 0x prefix, or as null when absent.
        String ret = "flags = " + DzByte.toHexString(flags) //
                + ", \nuncompletedUUID16 = " + uuidToString(uncompletedUUID16, true) //
                + ", \nfullName = " + fullName //
                + ", \nshortName = " + shortName //
                + ", \nfactoryInfo = " + DzByte.toHexString(factoryInfo) //
                + ", \ndetongInfo : \n";
        if (detongInfo != null)
        {
            ret += "    deviceMainType = " + detongInfo.deviceMainType //
                    + ", \n    suggestedMtuI  = " + detongInfo.suggestedMtuI //
                    + ", \n    suggestedWaitI = " + detongInfo.suggestedWaitI //
                    + ", \n    suggestedMtuA  = " + detongInfo.suggestedMtuA //
                    + ", \n    suggestedWaitA = " + detongInfo.suggestedWaitA //
                    + ", \n    suggestedUUID  = " + detongInfo.suggestedUUID //
                    + ", \n    locateArea     = " + detongInfo.locateArea //
                    + ", \n    deviceFlags    = " + DzInteger.toHexString(detongInfo.deviceFlags);
        }
        return ret;
    }
}
