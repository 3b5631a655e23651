/*
 * Describes a printer connection contract that adds address details, a settings snapshot and extra
 * callbacks to the base IDzPrinter interface. The nested PrinterAddress carries the transport
 * actually used and an optional RSSI, and maps that RSSI to a coarse 0–3 or a fine 0–5 signal
 * level. PrinterParam is a mutable record of device settings and capabilities; it copies its
 * capability arrays on set, compares a fixed subset of fields in equals, and clones shallowly.
 * PrinterListener adds notifications for changed parameters, setting progress, send progress and
 * manufacturer info. The interface methods send packet lists, handle intents, start discovery,
 * refresh parameters and expose the current parameter, manufacturer info and option objects.
 */
package com.syrovia.printer;

import android.content.Intent;

import com.syrovia.bluetooth.BluetoothUtils;
import com.syrovia.common.DzArrays;
import com.syrovia.common.IntValue;
import com.syrovia.common.StringUtils;
import com.syrovia.data.PacketBuffer;
import com.syrovia.data.PacketSource;
import com.syrovia.data.PrinterManuInfo;

import java.util.Arrays;

/**
 * Classes and interfaces nested in an interface are implicitly public and static, so
 * PrinterAddress, PrinterParam and PrinterListener can be created and implemented without any
 * provider instance.
 */
public interface PrinterInfoProvider extends IDzPrinter {
    /**
     * The inherited addressType and the connectionType field are separate values; the constructor
     * that takes a new AddressType changes only addressType, so the two can differ on the same
     * object.
     */
    class PrinterAddress extends IDzPrinter.PrinterAddress {
        /**
         * 实际连接方式
         */
        public final AddressType connectionType;
        /**
         * 信号强度
         */
        public final Integer     rssi;

        /**
         * Coarse four-step mapping used by getSignalLevel. It returns -1 for null and 0 for any
         * positive value or anything below -90. Otherwise -89..-76 gives 1, -75..-61 gives 2, and
         * -60..0 gives 3. For example, -70 is not below -75 but is below -60, so it yields 2.
         * Exactly 0 is not greater than 0, so it falls through to 3.
         */
        public static int rssiToSignalLevel(Integer rssi) {
            if (rssi == null) {
                return -1;
            }
            if (rssi > 0 || rssi < -90) {
                return 0;
            }
            if (rssi < -75) {
                return 1;
            }
            if (rssi < -60) {
                return 2;
            }

            return 3;
        }//rssiToSignalLevel

        /**
         * Finer six-step mapping with a wider range. It returns -1 for null, for any value at or
         * above 0, and below -125; -125..-111 gives 0 and each further 15 dB step raises the level
         * by one, up to 5 for -50..-1. For example, -70 is below -65 but not below -80, so it
         * yields 3. Unlike the coarse mapping, 0 yields -1 here rather than the top level.
         */
        public static int rssiToSignalLevelFine(Integer rssi) {
            if (rssi == null) {
                return -1;
            }
            if (rssi >= 0) {
                return -1;
            }
            if (rssi < -125) {
                return -1;
            }
            if (rssi < -110) {
                return 0;
            }
            if (rssi < -95) {
                return 1;
            }
            if (rssi < -80) {
                return 2;
            }
            if (rssi < -65) {
                return 3;
            }
            if (rssi < -50) {
            	return 4;
            }

            return 5;
        }//rssiToSignalLevelFine

        /**
         * Copies name, MAC, addressType and connectionType from an existing address and replaces
         * only the RSSI, which may be null.
         */
        public PrinterAddress(PrinterAddress printerAddress, Integer rssi) {
            super(printerAddress.shownName, printerAddress.macAddress, printerAddress.addressType);
            this.connectionType = printerAddress.connectionType;
            this.rssi = rssi;
        }

        /**
         * Keeps connectionType and rssi but gives the copy a different addressType.
         */
        public PrinterAddress(PrinterAddress printerAddress, AddressType newType) {
            super(printerAddress.shownName, printerAddress.macAddress, newType);
            this.connectionType = printerAddress.connectionType;
            this.rssi = printerAddress.rssi;
        }

        /**
         * A base address has no connectionType, so its own addressType is used in its place and
         * rssi starts as null. When given an instance of this subclass, its connectionType and
         * rssi are not carried over.
         */
        public PrinterAddress(IDzPrinter.PrinterAddress printerAddress) {
            this(printerAddress, printerAddress.addressType, null);
        }

        /**
         * Unlike the two copy constructors above, connectionType is taken from the argument rather
         * than from the source address.
         */
        public PrinterAddress(IDzPrinter.PrinterAddress printerAddress, AddressType connectionType, Integer rssi) {
            super(printerAddress.shownName, printerAddress.macAddress, printerAddress.addressType);
            this.connectionType = connectionType;
            this.rssi = rssi;
        }

        /**
         * Base fields are checked first through super.equals. Between two instances of this class,
         * connectionType is also compared by reference and rssi is compared null-safely. A plain
         * IDzPrinter.PrinterAddress or a String counts as equal whenever super.equals accepted it,
         * so connectionType and rssi only matter when both sides are this subclass.
         */
        @Override
        public boolean equals(Object aThat) {
            if (this == aThat) {
                return true;
            }
            if (aThat == null) {
                return false;
            }
            if (!super.equals(aThat)) {
                return false;
            }
            // Any exception thrown inside the comparison is printed and the method falls through
            // to false.
            try {
                if (aThat instanceof PrinterAddress) {
                    PrinterAddress that = (PrinterAddress) aThat;
                    if (this.connectionType != that.connectionType) {
                        return false;
                    }
                    if (this.rssi == null) {
                        return (that.rssi == null);
                    } else {
                        if (that.rssi == null) {
                            return false;
                        }
                        if (!this.rssi.equals(that.rssi)) {
                            return false;
                        }
                    }
                    return true;
                } else if (aThat instanceof IDzPrinter.PrinterAddress) {
                    // 已由 super.equals 比较
                    return true;
                } else if (aThat instanceof String) {
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }//equals

        /**
         * Uses the coarse mapping, so the result is -1 when rssi is unknown and otherwise 0 to 3.
         */
        public int getSignalLevel() {
            return rssiToSignalLevel(rssi);
        }//getSignalLevel

        /**
         * connectionType is not included in the text.
         */
        @Override
        public String toString() {
            return "PrinterAddress [shownName=" + shownName + ", macAddress=" + macAddress + ", addressType=" + addressType
                    + ", rssi=" + rssi + "]";
        }
    }//PrinterAddress

    /**
     * Every field is public and mutable. The constructor sets only the first group of fields.
     * Fields read after connecting, such as serialNumber, battery and paper data, start at Java
     * defaults (0, false or null) until some caller assigns them.
     */
    class PrinterParam implements Cloneable {

        public int deviceType;

        public String  deviceName;
        public String  deviceVersion;
        public String  softwareVersion;
        public String  deviceAddress;
        public int     deviceAddrType;
        public int     printerDPI;
        // 打印宽度
        public int     printerWidth;
        /**
         * Not set by the constructor, so both stay 0 unless assigned later, yet equals still
         * compares them.
         */
        public int     printerGroup;
        public int     printerSubGroup;
        public int     printDarkness;

        /**
         * 打印浓度等级
         */
        public int    printDarknessLevel;

        /**
        * 浓度等级数量
        */
        public int     darknessCount;

        /**
          * 建议的浓度最小值
         */
        public int darknessMinSuggested;

        public int     printSpeed  ;

        /**
         * 速度等级参数
         */
        public int    printSpeedLevel;
        
        /**
        * 速度等级数量
        */
        public int     speedCount;

        public int     gapType;
        public int     gapLength;
        public int     motorMode;
        public int     autoPowerOffMins;
        // 打印机语言
        public int     language;

        public int[] supportedGapTypes;
        public int[] supportedMotorModes;
        public int[] supportedLanguages;

        public String manufacturer; // 制造商
        public String seriesName;   // 系列名称
        public String devIntName;   // 内部名称

        public int peripheralFlags; // 外设可用特性
        public int hardwareFlags;   // 硬件可用特性
        public int softwareFlags;   // 软件可用特性
        public int attributeFlags;  // 属性可用特性
        public int upgradeCRC;      // 升级数据校验码

        public int extraFlagsA;
        public int extraFlagsB;
        public String  modelName;               // 设备型号
        public String  serialNumber;            // 序列号
        public String  regionCode;              // 区域码
        public String  productCode;             // 产品编码
        public String  hardwareRevision;        // 硬件版本
        public String  firmwareRevision;        // 固件版本
        public String  bootloaderRevision;      // BootLoader版本

        // 连接后从打印机读取的状态和信息
        public String  labelIndex;              // 标签序号
        public String  heapTail;
        public int     printDarknessMax;        // 最大浓度
        public int     printSpeedMax;           // 最大速度
        public int     autoPowerOff;            // 自动关机
        public int     paperType;               // 纸张类型
        public int     soundLevel;              // 声音等级
        public int     batteryLevel;            // 电量等级
        public boolean charging;                // 是否充电中
        public int     chargeState;             // 充电状态
        public boolean isSyncWrite;             // 同步写入
        public boolean isSyncRead;              // 同步读取
        public boolean needReturnPacket;        // 需要返回数据包
        public int     mtuSize;                 // BLE MTU
        public int     connectionInterval;      // BLE 连接间隔

        public boolean  isBluetoothLe;           // 是否蓝牙LE
        public boolean  isSupportsCut;           // 是否有切刀
        public boolean  isWifiEnabled;           // 是否wifi启用。true: 启用, false: 未启用
        public int      revisionCode;            // 修订码
        public double   paperWidthMm;            // 纸宽
        public double   paperHeightMm;           // 纸高
        public boolean  isLocked;                // 是否有锁定
        public int      headType;                // 热敏头类型
        public int      cutterType;              // 切刀类型
        public int      ribbonSensorType;        // 碳带传感器类型
        public int      paperSensorType;         // 纸张传感器类型

        public int     minPrintSpeed;   // 最小打印速度
        public int     maxPrintSpeed;   // 最大打印速度
        public int     minDarkness;     // 最小打印浓度
        public int     maxDarkness;     // 最大打印浓度
        public int     speedLevelMax;   // 最大速度等级

        /**
         * Scalar and string arguments are stored as given. The three capability arrays go through
         * their setters so this object never keeps a reference to the caller's arrays, and a null
         * argument is stored as an empty array.
         */
        public PrinterParam(
                int deviceType,
                String deviceName, String deviceVersion, String softwareVersion,
                String deviceAddress, int deviceAddrType,
                int printerDPI, int printerWidth,
                int printDarkness, int printDarknessLevel,
                int darknessCount, int darknessMinSuggested,
                int printSpeed, int printSpeedLevel, int speedCount,
                int gapType, int gapLength,
                int motorMode, int autoPowerOffMins, int language,
                int[] supportedGapTypes,
                int[] supportedMotorModes,
                int[] supportedLanguages,
                String manufacturer,  String seriesName, String devIntName,
                int peripheralFlags, int hardwareFlags, int softwareFlags, int attributeFlags, int upgradeCRC,
                int extraFlagsA,
                int extraFlagsB
        ) {
            this.deviceType = deviceType;

            this.deviceName = deviceName;
            this.deviceVersion = deviceVersion;
            this.softwareVersion = softwareVersion;
            this.deviceAddress = deviceAddress;
            this.deviceAddrType = deviceAddrType;
            this.printerDPI = printerDPI;
            this.printerWidth = printerWidth;
            this.printDarkness = printDarkness;
            this.printDarknessLevel = printDarknessLevel;
            this.darknessCount = darknessCount;
            this.darknessMinSuggested = darknessMinSuggested;
            this.printSpeed = printSpeed;
            this.printSpeedLevel = printSpeedLevel;
            this.speedCount = speedCount;
            this.gapType = gapType;
            this.gapLength = gapLength;
            this.motorMode = motorMode;
            this.autoPowerOffMins = autoPowerOffMins;
            this.language = language;

            this.setSupportedGapTypes(supportedGapTypes);
            this.setSupportedMotorModes(supportedMotorModes);
            this.setSupportedLanguages(supportedLanguages);

            this.manufacturer = manufacturer;
            this.seriesName = seriesName;
            this.devIntName = devIntName;
            this.peripheralFlags = peripheralFlags;
            this.hardwareFlags = hardwareFlags;
            this.softwareFlags = softwareFlags;
            this.attributeFlags = attributeFlags;
            this.upgradeCRC = upgradeCRC;

            this.extraFlagsA = extraFlagsA;
            this.extraFlagsB = extraFlagsB;
        }

        /**
         * Keeps only bits 4–7 of the type unless all four are set, in which case the whole value
         * is returned. For example, 0x0123 masks to 0x20 and 0x20 is returned, while 0x01F3 masks
         * to 0xF0 and 0x01F3 is returned unchanged.
         */
        public static int maskType(int type) {
            int masked = type & 0x00F0;
            // 0xF0 类型保留完整值
            if (masked == 0x00F0) {
                return type;
            }
            return masked;
        }

        /**
         * super.clone copies field references, so the clone shares the supportedGapTypes,
         * supportedMotorModes and supportedLanguages arrays with the original. Writing into an
         * element changes both objects, while calling a setter gives one of them its own array.
         * Because the class implements Cloneable, the CloneNotSupportedException branch and its
         * null result are not reached.
         */
        @Override
        public PrinterParam clone() {
            PrinterParam result = null;
            try {
                result = (PrinterParam) super.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
            return result;
        }//clone

        /**
         * Both null and a zero-length input become a new empty array. After this call the field is
         * never null, and Arrays.equals in equals treats the two cases alike.
         */
        public void setSupportedGapTypes(int[] supportedGapTypes) {
            if (supportedGapTypes != null && supportedGapTypes.length > 0) {
                this.supportedGapTypes = new int[supportedGapTypes.length];
                System.arraycopy(supportedGapTypes, 0, this.supportedGapTypes, 0, supportedGapTypes.length);
            } else {
                this.supportedGapTypes = new int[0];
            }
        }//setSupportedGapTypes

        public void setSupportedLanguages(int[] supportedLanguages) {
            if (supportedLanguages != null && supportedLanguages.length > 0) {
                this.supportedLanguages = new int[supportedLanguages.length];
                System.arraycopy(supportedLanguages, 0, this.supportedLanguages, 0, supportedLanguages.length);
            } else {
                this.supportedLanguages = new int[0];
            }
        }//setSupportedLanguages

        /**
         * Fields are compared one by one and the first mismatch returns false. Several fields are
         * never compared: extraFlagsA/B, labelIndex, heapTail, printDarknessMax, printSpeedMax,
         * autoPowerOff, paperType, soundLevel, batteryLevel, charging, chargeState, the sync and
         * return-packet flags, mtuSize, connectionInterval and isLocked. Two snapshots that differ
         * only in, say, battery level are therefore equal.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o)
                return true;
            if (o == null)
                return false;
            PrinterParam that;
            try {
                // A non-PrinterParam argument makes this cast throw ClassCastException, which the
                // catch below prints before returning false.
                that = (PrinterParam) o;
                if (this.deviceType != that.deviceType) {
                    return false;
                }

                if (!StringUtils.equalsNullable(this.deviceName, that.deviceName)) {
                    return false;
                }
                if (!StringUtils.equalsNullable(this.deviceVersion, that.deviceVersion)) {
                    return false;
                }
                if (!StringUtils.equalsNullable(this.softwareVersion, that.softwareVersion)) {
                    return false;
                }
                if (!StringUtils.equalsNullable(this.deviceAddress, that.deviceAddress)) {
                    return false;
                }
                if (this.deviceAddrType != that.deviceAddrType) {
                    return false;
                }
                if (this.printerDPI != that.printerDPI) {
                    return false;
                }
                if (this.printerWidth != that.printerWidth) {
                    return false;
                }
                if (this.printerGroup != that.printerGroup) {
                    return false;
                }
                if (this.printerSubGroup != that.printerSubGroup) {
                    return false;
                }
                if (this.printDarkness != that.printDarkness) {
                    return false;
                }
                if (this.printDarknessLevel != that.printDarknessLevel) {
                    return false;
                }
                if (this.darknessCount != that.darknessCount) {
                    return false;
                }
                if (this.darknessMinSuggested != that.darknessMinSuggested) {
                    return false;
                }
                if (this.printSpeed != that.printSpeed) {
                    return false;
                }
                if (this.printSpeedLevel != that.printSpeedLevel) {
                    return false;
                }
                if (this.speedCount != that.speedCount) {
                    return false;
                }
                if (this.gapType != that.gapType) {
                    return false;
                }
                if (this.gapLength != that.gapLength) {
                    return false;
                }
                if (this.motorMode != that.motorMode) {
                    return false;
                }
                if (this.autoPowerOffMins != that.autoPowerOffMins) {
                    return false;
                }
                if (this.language != that.language) {
                    return false;
                }
                if (!Arrays.equals(this.supportedGapTypes, that.supportedGapTypes)) {
                    return false;
                }
                if (!Arrays.equals(this.supportedMotorModes, that.supportedMotorModes)) {
                    return false;
                }
                if (!Arrays.equals(this.supportedLanguages, that.supportedLanguages)) {
                    return false;
                }
                if (!StringUtils.equalsNullable(this.manufacturer, that.manufacturer)) {
                    return false;
                }
                if (!StringUtils.equalsNullable(this.seriesName, that.seriesName)) {
                    return false;
                }
                if (!StringUtils.equalsNullable(this.devIntName, that.devIntName)) {
                    return false;
                }

                if (peripheralFlags != that.peripheralFlags) {
                    return false;
                }
                if (hardwareFlags != that.hardwareFlags) {
                    return false;
                }
                if (softwareFlags != that.softwareFlags) {
                    return false;
                }

                if (attributeFlags != that.attributeFlags) {
                    return false;
                }

                if (upgradeCRC != that.upgradeCRC) {
                    return false;
                }

                // From here on, fields that the constructor does not set are compared as well.
                if (this.isBluetoothLe != that.isBluetoothLe) {
                    return false;
                }
                if (this.isWifiEnabled != that.isWifiEnabled) {
                    return false;
                }
                if (this.isSupportsCut != that.isSupportsCut) {
                    return false;
                }
                // Plain != on doubles means a NaN width or height never matches another NaN, so
                // such objects compare unequal unless they are the same instance.
                if (this.paperWidthMm != that.paperWidthMm) {
                    return false;
                }
                if (this.paperHeightMm != that.paperHeightMm) {
                    return false;
                }
                if (!StringUtils.equalsNullable(this.productCode, that.productCode)) {
                    return false;
                }
                if (!StringUtils.equalsNullable(this.hardwareRevision, that.hardwareRevision)) {
                    return false;
                }
                if (!StringUtils.equalsNullable(this.firmwareRevision, that.firmwareRevision)) {
                    return false;
                }
                if (!StringUtils.equalsNullable(this.bootloaderRevision, that.bootloaderRevision)) {
                    return false;
                }
                if (!StringUtils.equalsNullable(this.serialNumber, that.serialNumber)) {
                    return false;
                }
                if (!StringUtils.equalsNullable(this.modelName, that.modelName)) {
                    return false;
                }
                if (this.minPrintSpeed != that.minPrintSpeed) {
                    return false;
                }
                if (this.maxPrintSpeed != that.maxPrintSpeed) {
                    return false;
                }
                if (this.minDarkness != that.minDarkness) {
                    return false;
                }
                if (!StringUtils.equalsNullable(this.regionCode, that.regionCode)) {
                    return false;
                }
                if (this.maxDarkness != that.maxDarkness) {
                    return false;
                }
                if (this.paperSensorType != that.paperSensorType) {
                    return false;
                }
                if (this.ribbonSensorType != that.ribbonSensorType) {
                    return false;
                }
                if (this.cutterType != that.cutterType) {
                    return false;
                }
                if (this.headType != that.headType) {
                    return false;
                }
                if (this.speedLevelMax != that.speedLevelMax) {
                    return false;
                }
                if (this.revisionCode != that.revisionCode) {
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            return true;

        }//equals

        /**
         * Same copy rule as the other two array setters: the caller's array is copied, and null or
         * empty input becomes a new empty array.
         */
        public void setSupportedMotorModes(int[] supportedMotorModes) {
            if (supportedMotorModes != null && supportedMotorModes.length > 0) {
                this.supportedMotorModes = new int[supportedMotorModes.length];
                System.arraycopy(supportedMotorModes, 0, this.supportedMotorModes, 0, supportedMotorModes.length);
            } else {
                this.supportedMotorModes = new int[0];
            }
        }//setSupportedMotorModes

        /**
         * Lists only the fields the constructor sets. deviceAddrType is printed in hex with a 0x
         * prefix through the IntValue helper, and the flag fields and upgradeCRC are printed in
         * hex.
         */
        @Override
        public String toString() {

            return "PrinterParam [deviceType=" + deviceType
                    + ", deviceName=" + deviceName
                    + ", deviceVersion=" + deviceVersion
                    + ", softwareVersion=" + softwareVersion
                    + ", deviceAddress=" + deviceAddress
                    + ", deviceAddrType=" + IntValue.intToHex(deviceAddrType, true, DzArrays.HexSeperator.WithOx)
                    + ", printerDPI=" + printerDPI
                    + ", printerWidth=" + printerWidth
                    + ", printDarkness=" + printDarkness
                    + ", printDarknessLevel=" + printDarknessLevel
                    + ", darknessCount=" + darknessCount
                    + ", darknessMinSuggested=" + darknessMinSuggested
                    + ", printSpeed=" + printSpeed
                    + ", printSpeedLevel=" + printSpeedLevel
                    + ", speedCount=" + speedCount
                    + ", gapType=" + gapType
                    + ", gapLength=" + gapLength
                    + ", motorMode=" + motorMode
                    + ", autoPowerOffMins=" + autoPowerOffMins
                    + ", language=" + language
                    + ", supportedGapTypes=" + Arrays.toString(supportedGapTypes)
                    + ", supportedMotorModes=" + Arrays.toString(supportedMotorModes)
                    + ", supportedLanguages=" + Arrays.toString(supportedLanguages)
                    + ", manufacturer=" + manufacturer
                    + ", seriesName = " + seriesName
                    + ", devIntName = " + devIntName
                    + ", peripheralFlags = " + IntValue.intToHex(peripheralFlags)
                    + ", hardwareFlags = " + IntValue.intToHex(hardwareFlags)
                    + ", softwareFlags = " + IntValue.intToHex(softwareFlags)
                    + ", attributeFlags = " + IntValue.intToHex(attributeFlags)
                    + ", upgradeCRC = " + IntValue.intToHex(upgradeCRC)
                    + "]";
        }
    }//PrinterParam

    /**
     * Adds parameter, progress and manufacturer-info callbacks to the base listener.
     */
    interface PrinterListener extends IDzPrinter.PrinterListener {

        /**
         * Passes both the previous and the new PrinterParam, so listeners can compare them, within
         * the limits of what PrinterParam.equals checks.
         */
        void onPrinterParamChanged(IDzPrinter.PrinterAddress printerAddress, PrinterParam oldParam, PrinterParam newParam);

        /**
         * 设置打印机参数的进度的通告
         */
        void onSetParamProgress(IDzPrinter.PrinterAddress printerAddress, GeneralProgress progress);

        /**
         * 发送数据包的进度
         *
         * @param packetSource 数据包来源
         * @param progress     进度
         */
        void onSendDataProgress(PacketSource packetSource, GeneralProgress progress);

        void onPrinterManuInfoChanged(IDzPrinter.PrinterAddress printerAddress, PrinterManuInfo printerManuInfo);
    }//PrinterListener


    /**
     * Two overloads exist; the second takes a ProgressListener for progress reports. Both report
     * only a boolean result.
     */
    boolean sendPackets(PacketBuffer.PacketList packetList);

    boolean handleIntent(Intent intent);

    boolean startDiscovery(AddressType addressType);

    /**
     * 连接打印机
     *
     * @param packetList 数据源
     * @param listener   连接中的进度监听
     */
    boolean sendPackets(PacketBuffer.PacketList packetList, ProgressListener listener);

    boolean refreshParams();

    /**
     * The returned PrinterParam is mutable and its arrays are shared by clone, so callers that
     * keep a copy must take the shared-array rule into account.
     */
    PrinterParam getParam();

    PrinterManuInfo getManuInfo();

    BluetoothUtils.PrinterOptions getPrinterOptions();

}//PrinterInfoProvider
