/*
 * Holds one printer's connection identity and reported status, and turns raw values into display
 * text, battery levels and option lists. A static history of connected printers sits beside the
 * instance data. It keeps the same objects in two lists: one sorted newest-first by connect time,
 * one sorted by MAC address for binary search. init must run first. It clears both lists, sets the
 * cache file path and loads the JSON history. savePrinterInfo, deletePrinterInfo,
 * keepPrinterInfoCount and deleteAllPrinterInfos update both lists together and then call save.
 * save writes the time-ordered list back to that file.
 */
package com.syrovia.data;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;
import com.syrovia.bluetooth.BluetoothUtils;
import com.syrovia.common.DzApplication;
import com.syrovia.common.DzArrayList;
import com.syrovia.common.DzConfig;
import com.syrovia.common.DzFile;
import com.syrovia.common.DzInteger;
import com.syrovia.common.DzString;
import com.syrovia.common.DzTime;
import com.syrovia.printer.IDzPrinter;
import com.syrovia.printer.view.R;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class DzPrinterInfo implements Cloneable {

    /**
     * 设备名称
     */
    @JSONField
    public String mDeviceName;

    /**
     * 设备MAC地址
     */
    @JSONField
    public String mDeviceAddress;

    /**
     * 连接类型
     */
    @JSONField
    public int mConnectType;

    /**
     * 设备地址类型
     */
    @JSONField
    public int mDeviceAddrType;

    /**
     * 设备类型
     */
    @JSONField
    public int mDeviceType;

    /**
     * 连接时间
     */
    @JSONField
    public String mConnectTime;

    /**
     * 保存已连接打印机的最大个数
     */
    public static final int SavedInfoMaxCount = 50;

    /**
     * 创建一个默认的打印机基本信息
     */
    public DzPrinterInfo() {
    }

    /**
     * 根据打印机名、蓝牙地址、地址类型创建一个打印机的基本信息
     */
    public DzPrinterInfo(String deviceName, String deviceAddress, int connectType) {
        mDeviceName = DzString.noNull(deviceName);
        mDeviceAddress = DzString.noNull(deviceAddress);
        mConnectType = connectType;
        // The address type gets the same code as the connect type; setDeviceName can later derive
        // it from the name instead.
        mDeviceAddrType = connectType;
    }

    /**
     * 根据打印机地址信息创建一个打印机的基本信息
     */
    public DzPrinterInfo(IDzPrinter.PrinterAddress address) {
        // The enum address type is stored as its integer code, the same code getAddressType turns
        // back into the enum.
        this(address.shownName, address.macAddress, IDzPrinter.AddressType.getCode(address.addressType));
    }

    /**
     * 克隆一个“DzPrinterInfo”对象
     */
    @JSONField(serialize = false)
    @Override
    public DzPrinterInfo clone() {
        DzPrinterInfo cloned = null;

        try {
            // Object.clone makes a shallow copy, so array fields such as mSupportedMotorModes are
            // shared with the original.
            cloned = (DzPrinterInfo) super.clone();
        } catch (Throwable e) {
            // On any failure the error is only printed and null is returned, so callers must
            // handle a null result.
            e.printStackTrace();
        }

        return cloned;
    }

    /**
     * 克隆一个新的“DzPrinterInfo”对象，并修改蓝牙地址
     */
    @JSONField(serialize = false)
    public DzPrinterInfo clone(String deviceAddress) {
        DzPrinterInfo cloned = null;

        try {
            cloned = (DzPrinterInfo) super.clone();
            // Only the address differs from the original, so the copy counts as a separate entry
            // in the MAC-keyed history.
            cloned.mDeviceAddress = deviceAddress;
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return cloned;
    }

    /**
     * 打印机固件版本号，字符串类型
     */
    @JSONField
    public String mSoftwareVersion;
    /**
     * 打印机主板硬件版本号，字符串类型
     */
    @JSONField
    public String mHardwareVersion;
    /**
     * 主板硬件标志，位或
     */
    @JSONField
    public int mHardwareFlags;
    /**
     * 外围配件标志，位或
     */
    @JSONField
    public int mPeripheralFlags;
    /**
     * 固件能力标识
     */
    @JSONField
    public int mSoftwareFlags;
    /**
     * MCU唯一ID
     */
    @JSONField
    public String mMcuId;
    /**
     * 打印机电池充电状态
     */
    @JSONField
    public int mChargeStatus;
    /**
     * 打印机电池节数
     */
    @JSONField
    public int mBatteryCount;
    /**
     * 打印机电池电压(V)
     */
    @JSONField
    public double mBatteryVoltage;

    /**
     * 打印头温度
     */
    @JSONField
    public double mPrinterHeadtemp;

    /**
     * 打印机自动断电时长（单位：分钟）
     */
    @JSONField
    public int mAutoPowerOffMins;

    /**
     * 打印机状态
     */
    @JSONField
    public int mPrinterStatus;
    /**
     * 打印黑度等级
     */
    @JSONField
    public int mPrintDarknessLevel;
    /**
     * 打印黑度值
     */
    @JSONField
    public int mPrintDarkness;
    /**
     * 打印机走纸速度等级
     */
    public int mPrintSpeedLevel;
    /**
     * 打印走纸速度
     */
    @JSONField
    public int mPrintSpeed;
    /**
     * 打印机系列名，字符串类型
     */
    @JSONField
    public String mSeriesName;
    /**
     * 设备内部名称，用于将打印机规格区分开，字符串类型
     */
    @JSONField
    public String mDevIntName;

    /**
     * 获取经简单加密处理的打印机系列名
     */
    @JSONField(serialize = false)
    public String getSeriesName() {
        // The stored mSeriesName stays unchanged; only this getter's result goes through
        // DzString.simpleEncrypt, and it is kept out of the JSON.
        return DzString.simpleEncrypt(mSeriesName);
    }

    /**
     * 获取经简单加密处理的设备内部名称
     */
    @JSONField(serialize = false)
    public String getDevIntName() {
        return DzString.simpleEncrypt(mDevIntName);
    }

    /**
     * 打印机分辨率（DPI）
     */
    @JSONField
    public int mPrinterDPI;
    /**
     * 打印机纸定位方式
     */
    @JSONField
    public int mPrinterLocateArea;

    /**
     * 电池充电状态
     */
    public String getChargeStatus() {
        // Only charge status 1 counts as charging; every other value shows the not-charging text.
        return isCharging() ? DzConfig.getString(R.string.dzp_message_printer_status_charging) : DzConfig.getString(R.string.dzp_message_printer_status_unCharge);
    }

    /**
     * 是否正在充电
     */
    public boolean isCharging() {
        return mChargeStatus == 1;
    }

    /**
     * 纸定位方式，未设置时为空字符串
     */
    public String getPrinterLocateArea() {
       // The stored int is read as a single character code, for example 65 gives "A"; 0 means
       // unset and gives an empty string.
       return mPrinterLocateArea == 0 ? "" :  String.valueOf((char) mPrinterLocateArea);
    }

    /**
     * 设备类型的展示名称
     */
    public String getShownDeviceType() {
        String deviceTypeName;
        // Codes 1 and 2 use string resources, 3, 5 and 6 use fixed Chinese text, and any other
        // code, including 4, gives an empty string.
        switch (mDeviceType) {
            case 1:
                deviceTypeName = DzConfig.getString(R.string.dzp_printer_type_thermal_transfer);//热转印设备
                break;
            case 2:
                deviceTypeName = DzConfig.getString(R.string.dzp_printer_type_thermal_sensitive);//热敏设备
                break;
            case 3:
                deviceTypeName = "热转印标签一体机";
                break;
            case 5:
                deviceTypeName = "热转印线号机";
                break;
            case 6:
                deviceTypeName = "热转印标牌机";
                break;
            default:
                deviceTypeName = "";
                break;
        }
        return deviceTypeName;
    }

    /**
     * 获取用户设置的设备显示名称，未设置时返回设备名称
     */
    public String getShownDeviceName() {
        String shownName;
        try {
            // The user's custom name is stored in shared preferences keyed by the device name, so
            // renaming the device loses the link to it.
            shownName = (String) DzApplication.sharedPreferencesUtil.getData(mDeviceName, "");
            if (DzString.isEmpty(shownName)) {
                shownName = mDeviceName;
            }
        } catch (Throwable e) {
            // If the preference lookup throws, the plain device name is used.
            e.printStackTrace();
            shownName = mDeviceName;
        }
        return shownName;
    }

    /**
     * 电量分段的电压节点（单位：0.01V），按电池节数区分
     */
    private int[] powerPercentArray() {
        int[] array;
        // One cell and three cells have their own thresholds; any other count, including 0, uses
        // the two-cell table.
        if (mBatteryCount == 1) {
            array = new int[]{341, 355, 365, 380, 395, 410};
        } else if (mBatteryCount == 3) {
            array = new int[]{1022, 1065, 1095, 1140, 1185, 1230};
        } else {
            array = new int[]{682, 710, 730, 760, 790, 820};
        }
        return array;
    }

    /**
     * Six thresholds make five bands worth 20% each, interpolated inside a band. Example with the
     * two-cell table and 7.45 V: 745 passes 710 (20) and 730 (40), then lands in 730..760, adding
     * (745-730)*20/30 = 10, giving 50. The batteryCount argument is not read; the table comes from
     * the mBatteryCount field.
     */
    private int powerPercentValue(int batteryCount, double batteryVoltage) {
        int percent = 0;
        int[] pArray = powerPercentArray();
        // The cast drops any fraction of a hundredth of a volt, so 7.458 V becomes 745.
        int voltage = (int)(100 * batteryVoltage);
        // At or below the first threshold the result is 0; at or above the last it is 100.
        if (voltage > pArray[0]) {
            if (voltage < pArray[pArray.length - 1]) {
                for (int i = 0, j = 1; j < pArray.length; i++, j++) {
                    int min = pArray[i];
                    int max = pArray[j];
                    if (voltage <= max) {
                        // Integer division rounds the in-band share down, so each band adds 0 to
                        // 19 before the next full 20.
                        percent += (voltage - min) * 20 / (max - min);
                        break;
                    }
                    percent += 20;
                }
            } else {
                percent = 100;
            }
        } else {
            percent = 0;
        }
        // This clamp keeps the result within 0 to 100.
        percent = Math.max(Math.min(percent, 100), 0);
        return percent;
    }

    /**
     * 电池百分比
     */
    public int getPowerPercentValue() {
        return powerPercentValue(mBatteryCount, mBatteryVoltage);
    }

    /**
     * 根据百分比展示电池格数
     */
    public int getPowerPercentCount() {
        double percent = 100.0 / 4;
        // A non-empty mBatteryVoltageCount reported by the printer takes priority and is parsed
        // directly, giving 0 if it cannot be parsed.
        if (!DzString.isEmpty(mBatteryVoltageCount)) {
            return DzInteger.parse(mBatteryVoltageCount, 0);
        }
        int value = getPowerPercentValue();
        // The percentage maps to 0 to 4 bars of 25% each with rounding: 50% gives 2, 60% gives
        // 2.4, which rounds to 2, and 63% gives 3.
        return (int) (Math.round(value / percent));
    }

    @JSONField
    public String mBatteryVoltageCount;

    @JSONField
    public boolean mOpenHintVoice;
    @JSONField
    public boolean mAutoOutPage;
    @JSONField
    public int mPrintLines;
    @JSONField
    public int mPrintPages;
    @JSONField
    public int mGapType;
    @JSONField
    public int mGapLength;
    @JSONField
    public String mSupportedGapTypes;

    public boolean shownAutoOutPage() {
        // Returns true only when bit 0x10000000 of the software flags is clear.
        return (mSoftwareFlags & 0x10000000) != 0x10000000;
    }

    public boolean shownOpenHintVoice() {
        // Returns true only when bit 0x4000 of the hardware flags is set.
        return (mHardwareFlags & 0x4000) == 0x4000;
    }

    @JSONField
    public int mPrintWidth;

    /**
     * 设置设备名称，并据此更新设备地址类型
     */
    @JSONField(serialize = false)
    public void setDeviceName(String deviceName) {
        mDeviceName = deviceName;
        // Setting the name also recomputes the address type from it through BluetoothUtils,
        // overwriting the value set by the constructor.
        mDeviceAddrType = IDzPrinter.AddressType.getCode(BluetoothUtils.getAddressTypeByName(deviceName));
    }

    @JSONField(serialize = false)
    public IDzPrinter.PrinterAddress getPrinterAddress() {
        return new IDzPrinter.PrinterAddress(mDeviceName, mDeviceAddress, getAddressType());
    }

    @JSONField(serialize = false)
    public IDzPrinter.AddressType getAddressType() {
        return IDzPrinter.AddressType.fromCode(mDeviceAddrType);
    }

    /**
     * 是否已连接过：有连接时间且设备类型已知
     */
    @JSONField(serialize = false)
    public boolean isConnected() {
        // Both a connect time and a non-zero device type are required; savePrinterInfo refuses
        // entries that fail this check.
        return !TextUtils.isEmpty(mConnectTime) && mDeviceType != 0;
    }

    /**
     * 获取设备展示名称
     */
    @JSONField(serialize = false)
    public String getShownName() {
        // Falls back to the address, or an empty string, when there is no device name.
        return TextUtils.isEmpty(mDeviceName) ? DzString.noNull(mDeviceAddress) : mDeviceName;
    }

    /**
     * 获取格式化后的连接时间
     */
    @JSONField(serialize = false)
    public String getShownConnectTime() {
        return getShownConnectTime(DzTime.TimeFormat.Minute);
    }

    /**
     * 获取格式化后的连接时间
     */
    public String getShownConnectTime(DzTime.TimeFormat timeFormat) {
        try {
            // mConnectTime is parsed as seconds-precision text and reformatted; a missing or
            // unparsable time gives an empty string.
            return DzTime.formatTime(DzTime.parseSecond(mConnectTime), timeFormat);
        } catch (Throwable e) {
            return "";
        }
    }

    /**
     * 设置当前时间为连接时间
     */
    public void setConnectTimeToNow() {
        // Stored at seconds precision as text; sComparatorByTime orders entries by comparing these
        // strings.
        mConnectTime = DzTime.getCurrentTimeFormatted(DzTime.TimeFormat.Second);
    }

    /**
     * 判断打印机是否支持某种纸张间距类型
     */
    @JSONField(serialize = false)
    public boolean isGapTypeSupported(int gapType) {
        // Matches the decimal text of gapType against each part of mSupportedGapTypes after
        // DzString.split; for example 2 matches a part "2". An empty result from the split gives
        // false.
        String supportedGapTypes[] = DzString.split(mSupportedGapTypes);
        if (supportedGapTypes != null && supportedGapTypes.length > 0) {
            String value = "" + gapType;
            for (String st : supportedGapTypes) {
                if (st.equals(value)) return true;
            }
        }
        return false;
    }

    @JSONField
    public int mPaperWidth;
    /**
     * 打印机厂商名称
     */
    @JSONField
    public String manufacturer;

    /**
     * 电机模式
     */
    @JSONField
    public int motorMode;

    @JSONField
    public int[] mSupportedMotorModes;

    @JSONField
    public String mManuShipTime;

    public static final String fnPrinterConnectHistory = "PrinterConnectHistory.bin";

    protected static String cacheFile;
    /**
     * These two lists must always hold the same objects. The time list decides order and trimming,
     * and the MAC list must stay sorted by sComparatorByMac because lookups binary-search it.
     */
    protected static final DzArrayList<DzPrinterInfo> sPrinterInfosByTime = new DzArrayList<DzPrinterInfo>();
    protected static final DzArrayList<DzPrinterInfo> sPrinterInfosByMac = new DzArrayList<DzPrinterInfo>();

    /**
     * 排序：时间最新的第一个
     */
    public static final Comparator<DzPrinterInfo> sComparatorByTime = new Comparator<DzPrinterInfo>() {

        @Override
        public int compare(DzPrinterInfo lhs, DzPrinterInfo rhs) {
            // The negated comparison puts the greater connect-time string first; equal times fall
            // back to ascending address, so the order is fixed.
            int res = -DzString.compareToIgnoreCase(lhs.mConnectTime, rhs.mConnectTime);
            if (res == 0) res = DzString.compareToIgnoreCase(lhs.mDeviceAddress, rhs.mDeviceAddress);
            return res;
        }

    };

    /**
     * 排序：MAC地址
     */
    public static final Comparator<DzPrinterInfo> sComparatorByMac = new Comparator<DzPrinterInfo>() {

        @Override
        public int compare(DzPrinterInfo lhs, DzPrinterInfo rhs) {
            return DzString.compareToIgnoreCase(lhs.mDeviceAddress, rhs.mDeviceAddress);
        }

    };

    /**
     * 排序：名称
     */
    public static final Comparator<DzPrinterInfo> sComparatorByName = new Comparator<DzPrinterInfo>() {

        @Override
        public int compare(DzPrinterInfo lhs, DzPrinterInfo rhs) {
            int res = DzString.compareToIgnoreCase(lhs.mDeviceName, rhs.mDeviceName);
            if (res == 0) res = DzString.compareToIgnoreCase(lhs.mDeviceAddress, rhs.mDeviceAddress);
            return res;
        }

    };

    /**
     * 获取上一次最新连接的打印机信息
     */
    public static DzPrinterInfo getLastPrinterInfo() {
        // Index 0 of the time-sorted list is the entry with the greatest connect-time string, or
        // null when the history is empty.
        return sPrinterInfosByTime.isEmpty() ? null : sPrinterInfosByTime.get(0);
    }

    /**
     * 获取指定MAC地址的已经连接的打印机信息
     */
    public static DzPrinterInfo getPrinterInfo(String deviceAddress) {
        if (TextUtils.isEmpty(deviceAddress)) return null;

        // A probe object with only the address set is enough, because sComparatorByMac compares
        // nothing else.
        DzPrinterInfo info = new DzPrinterInfo();
        info.mDeviceAddress = deviceAddress;

        DzPrinterInfo res = null;
        int index = sPrinterInfosByMac.binarySearch(info, sComparatorByMac);
        if (index >= 0) res = sPrinterInfosByMac.get(index);

        return res;
    }

    /**
     * 保存所有已经连接的打印机的信息状态
     */
    public boolean savePrinterInfo() {
        // Entries without a connect time or a known device type are not stored, and nothing is
        // written.
        if (!isConnected()) {
            return false;
        }

        // An existing entry with the same address is removed from both lists first, so each
        // address appears once and its position reflects the new time.
        int index = sPrinterInfosByMac.binarySearch(this, sComparatorByMac);
        if (index >= 0) {
            sPrinterInfosByTime.remove(sPrinterInfosByMac.get(index));
            sPrinterInfosByMac.remove(index);
        }

        // Both lists receive the same object, so later changes to it show in both lists.
        sPrinterInfosByTime.addSorted(this, sComparatorByTime);
        sPrinterInfosByMac.addSorted(this, sComparatorByMac);

        // When the count goes over 50, the last entry in time order, the oldest, is dropped from
        // both lists.
        if (sPrinterInfosByTime.size() > SavedInfoMaxCount) {
            DzPrinterInfo lastInfo = sPrinterInfosByTime.get(sPrinterInfosByTime.size() - 1);
            sPrinterInfosByTime.remove(sPrinterInfosByTime.size() - 1);
            sPrinterInfosByMac.remove(lastInfo);
        }

        // The result reflects only whether writing the file succeeded; the in-memory lists are
        // already updated either way.
        return save();

    }

    /**
     * 删除指定MAC地址的打印机信息
     */
    public static boolean deletePrinterInfo(String deviceAddress) {
        if (TextUtils.isEmpty(deviceAddress)) {
            return false;
        }

        DzPrinterInfo info = new DzPrinterInfo();
        info.mDeviceAddress = deviceAddress;

        int index = sPrinterInfosByMac.binarySearch(info, sComparatorByMac);
        if (index < 0) {
            return false;
        }

        // The entry found by address is removed from both lists; true is returned even if save
        // fails.
        sPrinterInfosByTime.remove(sPrinterInfosByMac.get(index));
        sPrinterInfosByMac.remove(index);
        save();
        return true;
    }

    /**
     * 获取所有已经连接的打印机信息
     */
    public static List<DzPrinterInfo> getAllPrinterInfos() {
        // Returns the live static list rather than a copy; changing it directly would leave the
        // MAC-sorted list out of step.
        return sPrinterInfosByTime;
    }

    /**
     * 清空所有已连接打印机的信息
     */
    public static void deleteAllPrinterInfos() {
        if (sPrinterInfosByTime.size() > 0) {
            sPrinterInfosByTime.clear();
            sPrinterInfosByMac.clear();
            save();
        }
    }

    /**
     * 仅保留指定数量的打印机信息
     */
    public static void keepPrinterInfoCount(int count) {
        if (count <= 0) {
            deleteAllPrinterInfos();
        } else if (count < sPrinterInfosByTime.size()) {
            // The time list keeps its first count entries, the newest ones.
            sPrinterInfosByTime.setSize(count);

            // The MAC list is rebuilt from the trimmed time list and re-sorted so binary search
            // stays valid.
            sPrinterInfosByMac.clear();
            sPrinterInfosByMac.addAll(sPrinterInfosByTime);
            sPrinterInfosByMac.sort(sComparatorByMac);
            save();
        }
    }

    @Override
    public String toString() {
        return String.format("DzPrinterInfo [mDeviceName=%s, mDeviceAddress=%s, mConnectType=%d, mDeviceAddrType=%d, isConnected=%s]", mDeviceName, mDeviceAddress,
                mConnectType, mDeviceAddrType, isConnected());
    }

    @JSONField
    public String mStackHead;
    @JSONField
    public String mStackTail;
    @JSONField
    public String mHeapHead;
    @JSONField
    public String mHeapTail;
    @JSONField
    public int mNullLines;
    @JSONField
    public int mMaxStack;
    @JSONField
    public String mDebug1, mDebug2, mDebug3, mDebug4;
    @JSONField
    public int mHeapMinUnused;
    @JSONField
    public int mHeapUnused;
    @JSONField
    public int mWorkLines;

    /**
     * Must run before other history calls: it empties both lists, sets the file path that save
     * needs, and loads the stored history. Any failure during loading is swallowed.
     */
    public static void init(Context context, String dataDir) {
        sPrinterInfosByTime.clear();
        sPrinterInfosByMac.clear();

        cacheFile = DzFile.getSafePath(dataDir) + fnPrinterConnectHistory;

        try {
            String json = DzFile.loadString(cacheFile);
            List<DzPrinterInfo> infos = JSON.parseArray(json, DzPrinterInfo.class);

            if (infos != null && !infos.isEmpty()) {
                for (DzPrinterInfo info : infos) {
                    // Entries stored without a connect type get their address type copied into it.
                    if (info.mConnectType == 0) {
                        info.mConnectType = info.mDeviceAddrType;
                    }
                }

                sPrinterInfosByTime.addAll(infos);
                // Each list is sorted by its own comparator after loading, because the stored
                // order is not relied on.
                sPrinterInfosByTime.sort(sComparatorByTime);

                sPrinterInfosByMac.addAll(infos);
                sPrinterInfosByMac.sort(sComparatorByMac);
            }
        } catch (Throwable e) {
        }
    }

    public static boolean save() {
        // Before init has set the path there is nowhere to write, so false is returned.
        if (TextUtils.isEmpty(cacheFile)) {
            return false;
        }

        try {
            // Only the time-ordered list is written; init rebuilds the MAC order on load.
            String json = JSON.toJSONString(sPrinterInfosByTime, false);
            return DzFile.saveString(cacheFile, json);
        } catch (Throwable ignored) {
        }

        return false;
    }

    /**
     * 打印机的打印浓度列表
     */
    public List<Integer> getSupportDarknessList() {
        int[] mDarknessLevel;
        // A level of 3 or 5 gives a reduced set of choices; any other value gives every value from
        // 0 to 15.
        if (mPrintDarknessLevel == 3) {
            mDarknessLevel = new int[]{ 0, 4, 6, 10 };
        } else if (mPrintDarknessLevel == 5) {
            mDarknessLevel = new int[]{ 0, 1, 4, 6, 10, 15 };
        } else {
            mDarknessLevel = new int[]{ 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15 };
        }
        List<Integer> list = new ArrayList<>();
        for (int darkness : mDarknessLevel) {
            list.add(darkness);
        }
        return list;
    }

    /**
     * 打印机的打印速度列表
     */
    public List<Integer> getSupportSpeedList() {
        int[] mPrintSpeedLevel;
        // A level of 1 or 3 gives a reduced set of speeds; any other value gives every speed from
        // 0 to 5.
        if (this.mPrintSpeedLevel == 1) {
            mPrintSpeedLevel = new int[]{ 0, 3 };
        } else if (this.mPrintSpeedLevel == 3) {
            mPrintSpeedLevel = new int[]{ 0, 1, 3, 5 };
        } else {
            mPrintSpeedLevel = new int[]{ 0, 1, 2, 3, 4, 5 };
        }

        List<Integer> list = new ArrayList<>();
        for (int speed : mPrintSpeedLevel) {
            list.add(speed);
        }
        return list;
    }

    /**
     * 获取打印机状态的描述文字
     */
    public String getPrinterStatus() {
        String message;
        // Each known status code maps to a message resource; any other code gives an empty
        // message.
        switch (mPrinterStatus) {
            case 0x00:
                message = DzConfig.getString(R.string.str_normal);
                break;
            case 0x1E:
                message = DzConfig.getString(R.string.dzp_message_print_failed_voltoolow);
                break;
            case 0x1F:
                message = DzConfig.getString(R.string.dzp_message_print_failed_voltoohigh);
                break;
            case 0x20:
                message = DzConfig.getString(R.string.dzp_message_print_failed_tphnotfound);
                break;
            case 0x21:
                message = DzConfig.getString(R.string.dzp_message_print_failed_tphtoohot);
                break;
            case 0x22:
                message = DzConfig.getString(R.string.dzp_message_print_failed_cover_opened);
                break;
            case 0x23:
                message = DzConfig.getString(R.string.dzp_message_print_failed_no_paper);
                break;
            case 0x24:
                message = DzConfig.getString(R.string.dzp_message_print_failed_ribbon_can_opened);
                break;
            case 0x25:
                message = DzConfig.getString(R.string.dzp_message_print_failed_no_ribbon);
                break;
            case 0x26:
                message = DzConfig.getString(R.string.dzp_message_print_failed_unmatched_ribbon);
                break;
            case 0x27:
                message = DzConfig.getString(R.string.dzp_message_print_failed_tphtoocold);
                break;
            case 0x28:
                message = DzConfig.getString(R.string.dzp_message_print_failed_usedup_ribbon);
                break;
            case 0x29:
                message = DzConfig.getString(R.string.dzp_message_print_failed_usedup_ribbon2);
                break;
            case 0x2A:
                message = DzConfig.getString(R.string.dzp_message_print_failed_no_label);
                break;
            case 0x2B:
                message = DzConfig.getString(R.string.dzp_message_print_failed_unmatched_label);
                break;
            case 0x2C:
                message = DzConfig.getString(R.string.dzp_message_print_failed_usedup_label);
                break;
            case 0x2D:
                message = DzConfig.getString(R.string.dzp_message_print_failed_no_ribbon2);
                break;
            case 0x2E:
                message = DzConfig.getString(R.string.dzp_message_print_failed_unmatched_ribbon2);
                break;
            case 0x32:
                message = DzConfig.getString(R.string.dzp_message_print_failed_label_can_opend);// 标签盒打开
                break;
            default:
                message = "";
                break;
        }

        // For device type 3, every "碳" in the message is replaced by "色".
        if (mDeviceType == 3 && DzString.contains(message, "碳")) {
            message = message.replace("碳", "色");
        }
        return message;
    }
}
