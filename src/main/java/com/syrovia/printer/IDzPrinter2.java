package com.syrovia.printer;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.syrovia.bluetooth.BluetoothUtils;
import com.syrovia.bluetooth.PrinterCapability;
import com.syrovia.common.DzArrays;
import com.syrovia.common.DzInteger;
import com.syrovia.common.DzString;
import com.syrovia.data.PackageBuffer;
import com.syrovia.data.PrinterManuInfo;

import java.util.Arrays;
import java.util.List;

@SuppressWarnings("JavaDoc")
public interface IDzPrinter2 extends IDzPrinter {
    /**
     * The printer parameters
     */
    static class PrinterParam implements Cloneable {

        /**
         * The device type
         */
        public int deviceType;

        /**
         * The device Name
         */
        public String deviceName;

        /**
         * The device version
         */
        public String deviceVersion;

        /**
         * The software version
         */
        public String softwareVersion;

        /**
         * The device address
         */
        public String deviceAddress;

        /**
         * The address type
         */
        public int deviceAddrType;

        /**
         * The printer DPI
         */
        public int printerDPI;

        /**
         * The printer width
         */
        public int printerWidth;

        /**
         * Print paper width
         */
        public int paperWidth;

        /**
         * Printer locate area.
         */
        public int printerLocateArea;

        /**
         * The print darkness
         */
        public int printDarkness;

        /**
         * The print darkness level
         */
        public int printDarknessLevel;

        /**
         * The print darkness count
         */
        public int darknessCount;

        /**
         * The print darkness minSuggested
         */
        public int darknessMinSuggested;

        /**
         * The print speed
         */
        public int printSpeed;

        /**
         * The print speed level
         */
        public int printSpeedLevel;

        /**
         * The print speed count
         */
        public int speedCount;

        /**
         * The gap type
         */
        public int gapType;

        /**
         * The gap length
         */
        public int gapLength;

        /**
         * The motor mode.
         */
        public int motorMode;

        /**
         * The auto power off value in minutes.
         */
        public int autoPowerOffMins;

        /**
         * The language.
         */
        public int language;

        /**
         * The auto out page.
         */
        public boolean autoOutPage;

        /**
         * If the general flags can be set.
         */
        public boolean canSetGenFlags;

        /**
         * Current Open voice hint.
         */
        public boolean openHintVoice;

        /**
         * The support GapType value array
         */
        public int[] supportedGapTypes;

        /**
         * The support  motor mode array.
         */
        public int[] supportedMotorModes;

        /**
         * The supported languages.
         */
        public int[] supportedLanguages;

        /**
         * The manufacturer
         */
        public String manufacturer;
        
        /**
         * The series name
         */
        public String seriesName;

        /**
         * The dev internal name
         */
        public String devIntName;

        /**
         * The peripheral flags.
         */
        public int peripheralFlags;

        /**
         * The hardware flags.
         */
        public int hardwareFlags;

        /**
         * The software flags.
         */
        public int softwareFlags;

        /**
         * The attribute flags.
         */
        public int attributeFlags;

        /**
         * The upgrade CRC value
         */
        public int upgradeCRC;

        /**
         * the printer head temperature
         */
        public double printerHeadTem;

        /**
         * The battery voltage.
         */
        public double batteryVoltage;

        /**
         * The Manufacturing Ship Time
         */
        public String manuShipTime;

        /**
         * The MCU id
         */
        public String mcuId;

        /**
         * The stack head
         */
        public String stackHead;

        /**
         * The stack tail
         */
        public String stackTail;

        /**
         * The heap head info
         */
        public String heapHead;

        /**
         * The heap tail info
         */
        public String heapTail;

        /**
         * The MAX stack
         */
        public int maxStack;

        /**
         * The heap unused
         */
        public int heapUnused;

        /**
         * The heap Unused min
         */
        public int heapMinUnused;

        /**
         * The debug1
         */
        public String debug1;

        /**
         * The debug2
         */
        public String debug2;

        /**
         * The debug3
         */
        public String debug3;

        /**
         * The debug4
         */
        public String debug4;

        /**
         * The battery voltage count.
         */
        public String batteryVoltageCount;

        /**
         * The work lines.
         */
        public int workLines;


        /**
         * The print lines.
         */
        public int printLines;


        /**
         * The Null lines.
         */
        public int nullLines;


        /**
         * The print pages.
         */
        public int printPages;


        /**
         * The battery count.
         */
        public int batteryCount;


        /**
         * The charge status.
         */
        public int chargeStatus;


        /**
         * The printer status.
         */
        public int printerStatus;


        /**
         * Constructor
         *
         * @param deviceType         The device type
         * @param deviceName         The device Name
         * @param deviceVersion      The device version
         * @param softwareVersion    The software version
         * @param deviceAddress      The device address
         * @param deviceAddrType     The address type
         * @param printerDPI         The printer DPI
         * @param printerWidth       The printer width
         * @param printDarkness      The print darkness
         * @param printDarknessLevel The print darkness level
         * @param darknessCount      The print darkness count
         * @param darknessMinSuggested  The print darkness MinSuggested
         * @param printSpeed         The print speed
         * @param printSpeedLevel    The print speed level
         * @param speedCount         The print speed count
         * @param gapType            The gap type
         * @param gapLength          The gap length
         * @param motorMode          The motor mode.
         * @param autoPowerOffMins   The auto power off time in minutes.
         * @param language           The language.
         * @param supportedGapTypes  The supported gap types
         * @param supportedMotorModes  The support motor modes.
         * @param supportedLanguages The supported languages.
         * @param manufacturer       The manufacturer
         * @param seriesName         The series name
         * @param devIntName         The dev internal name
         * @param peripheralFlags         The peripheral flags
         * @param hardwareFlags         The hardware flags
         * @param softwareFlags         The software flags
         * @param attributeFlags         The attribute flags
         * @param upgradeCRC         The upgrade CRC value
         */
        public PrinterParam(int deviceType, String deviceName, String deviceVersion, String softwareVersion,
                            String deviceAddress, int deviceAddrType, int printerDPI, int printerWidth,
                            int printDarkness, int printDarknessLevel, int darknessCount, int darknessMinSuggested,
                            int printSpeed, int printSpeedLevel, int speedCount, int gapType, int gapLength,
                            int motorMode, int autoPowerOffMins, int language, int[] supportedGapTypes, int[] supportedMotorModes, int[] supportedLanguages,
                            String manufacturer, String seriesName, String devIntName, int peripheralFlags, int hardwareFlags, int softwareFlags, int attributeFlags, int upgradeCRC) {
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
            // The three supported-value arrays are copied defensively, so later changes to the
            // caller's arrays do not reach this object.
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
        }

        /**
         * Stores a private copy; null or empty input becomes a zero-length array, so the field is
         * never null after this call.
         */
        public void setSupportedGapTypes(int[] supportedGapTypes) {
            if (supportedGapTypes != null && supportedGapTypes.length > 0) {
                this.supportedGapTypes = new int[supportedGapTypes.length];
                System.arraycopy(supportedGapTypes, 0, this.supportedGapTypes, 0, supportedGapTypes.length);
            } else {
                this.supportedGapTypes = new int[0];
            }
        }

        /**
         * Same copy rule as the gap types: null or empty input yields a zero-length array, never
         * null.
         */
        public void setSupportedMotorModes(int[] supportedMotorModes) {
            if (supportedMotorModes != null && supportedMotorModes.length > 0) {
                this.supportedMotorModes = new int[supportedMotorModes.length];
                System.arraycopy(supportedMotorModes, 0, this.supportedMotorModes, 0, supportedMotorModes.length);
            } else {
                this.supportedMotorModes = new int[0];
            }
        }

        /**
         * Same copy rule: null or empty input yields a zero-length array, never null.
         */
        public void setSupportedLanguages(int[] supportedLanguages) {
            if (supportedLanguages != null && supportedLanguages.length > 0) {
                this.supportedLanguages = new int[supportedLanguages.length];
                System.arraycopy(supportedLanguages, 0, this.supportedLanguages, 0, supportedLanguages.length);
            } else {
                this.supportedLanguages = new int[0];
            }
        }

        /**
         * Gets the address type.
         */
        public AddressType getAddressType() {
            // Converts the raw int address type through AddressType.valueOf; the result depends on
            // how that method maps unknown values.
            return AddressType.fromCode(this.deviceAddrType);
        }

        @Override
        public String toString() {
            // Flag and address-type fields are written in hex because they are bit sets, which
            // read more clearly that way than in decimal.
            return "PrinterParam [deviceType=" + deviceType + ", deviceName=" + deviceName + ", deviceVersion=" + deviceVersion + ", softwareVersion="
                    + softwareVersion + ", deviceAddress=" + deviceAddress + ", deviceAddrType=" + DzInteger.toHexString(deviceAddrType, true, DzArrays.HexSeperator.WithOx)
                    + ", printerDPI=" + printerDPI + ", printerWidth=" + printerWidth + ", printDarkness=" + printDarkness + ", printDarknessLevel=" + printDarknessLevel
                    + ", darknessCount=" + darknessCount + ", darknessMinSuggested=" + darknessMinSuggested
                    + ", printSpeed=" + printSpeed + ", printSpeedLevel=" + printSpeedLevel + ", speedCount=" + speedCount + ", gapType=" + gapType + ", gapLength=" + gapLength + ", motorMode=" + motorMode
                    + ", autoPowerOffMins=" + autoPowerOffMins + ", language=" + language + ", supportedGapTypes=" + Arrays.toString(supportedGapTypes)
                    + ", supportedMotorModes=" + Arrays.toString(supportedMotorModes) + ", supportedLanguages=" + Arrays.toString(supportedLanguages)
                    + ", manufacturer=" + manufacturer + ", seriesName = " + seriesName + ", devIntName = " + devIntName + ", peripheralFlags = " + DzInteger.toHexString(peripheralFlags)
                    + ", hardwareFlags = " + DzInteger.toHexString(hardwareFlags) + ", softwareFlags = " + DzInteger.toHexString(softwareFlags)
                    + ", attributeFlags = " + DzInteger.toHexString(attributeFlags) + ", upgradeCRC = " + DzInteger.toHexString(upgradeCRC)
                    + "]";
        }

        /**
         * Compares every field, including the counters and diagnostic strings, so any change
         * reported by the printer counts as a different parameter set.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if(o == null) {
                return false;
            }
            // A non-PrinterParam argument makes the cast throw ClassCastException; the catch below
            // turns that into false.
            try {
                PrinterParam that = (PrinterParam) o;
                if (this.deviceType != that.deviceType) {
                    return false;
                }
                if (!DzString.equals(this.deviceName, that.deviceName)) {
                    return false;
                }
                if (!DzString.equals(this.deviceVersion, that.deviceVersion)) {
                    return false;
                }
                if (!DzString.equals(this.softwareVersion, that.softwareVersion)) {
                    return false;
                }
                if (!DzString.equals(this.deviceAddress, that.deviceAddress)) {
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
                if (this.paperWidth != that.paperWidth) {
                    return false;
                }
                if (this.printerLocateArea != that.printerLocateArea) {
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
                // Arrays.equals compares contents, so two separately built objects with the same
                // supported values are equal.
                if (!Arrays.equals(this.supportedGapTypes, that.supportedGapTypes)) {
                    return false;
                }
                if (!Arrays.equals(this.supportedMotorModes, that.supportedMotorModes)) {
                    return false;
                }
                if (!Arrays.equals(this.supportedLanguages, that.supportedLanguages)) {
                    return false;
                }
                if (!DzString.equals(this.manufacturer, that.manufacturer)) {
                    return false;
                }
                if (!DzString.equals(this.seriesName, that.seriesName)) {
                    return false;
                }
                if (!DzString.equals(this.devIntName, that.devIntName)) {
                    return false;
                }
                if (this.peripheralFlags != that.peripheralFlags) {
                    return false;
                }
                if (this.hardwareFlags != that.hardwareFlags) {
                    return false;
                }
                if (this.softwareFlags != that.softwareFlags) {
                    return false;
                }
                if (this.attributeFlags != that.attributeFlags) {
                    return false;
                }
                if (this.upgradeCRC != that.upgradeCRC) {
                    return false;
                }
                if (this.openHintVoice != that.openHintVoice) {
                    return false;
                }

                if (this.autoOutPage != that.autoOutPage) {
                    return false;
                }

                if (this.canSetGenFlags != that.canSetGenFlags) {
                    return false;
                }
                // Doubles are compared with !=, so NaN is never equal to itself and 0.0 equals
                // -0.0.
                if (this.printerHeadTem != that.printerHeadTem) {
                    return false;
                }
                if (this.batteryVoltage != that.batteryVoltage) {
                    return false;
                }
                if (!DzString.equals(this.manuShipTime, that.manuShipTime)) {
                    return false;
                }
                if (!DzString.equals(this.mcuId, that.mcuId)) {
                    return false;
                }
                if (!DzString.equals(this.stackHead, that.stackHead)) {
                    return false;
                }
                if (!DzString.equals(this.stackTail, that.stackTail)) {
                    return false;
                }
                if (!DzString.equals(this.heapHead, that.heapHead)) {
                    return false;
                }
                if (!DzString.equals(this.heapTail, that.heapTail)) {
                    return false;
                }
                if (this.maxStack != that.maxStack) {
                    return false;
                }
                if (this.heapUnused != that.heapUnused) {
                    return false;
                }
                if (this.heapMinUnused != that.heapMinUnused) {
                    return false;
                }
                if (!DzString.equals(this.debug1, that.debug1)) {
                    return false;
                }
                if (!DzString.equals(this.debug2, that.debug2)) {
                    return false;
                }
                if (!DzString.equals(this.debug3, that.debug3)) {
                    return false;
                }
                if (!DzString.equals(this.debug4, that.debug4)) {
                    return false;
                }
                if (!DzString.equals(this.batteryVoltageCount, that.batteryVoltageCount)) {
                    return false;
                }
                if (this.workLines != that.workLines) {
                    return false;
                }
                if (this.printLines != that.printLines) {
                    return false;
                }
                if (this.nullLines != that.nullLines) {
                    return false;
                }
                if (this.printPages != that.printPages) {
                    return false;
                }
                if (this.chargeStatus != that.chargeStatus) {
                    return false;
                }
                if (this.printerStatus != that.printerStatus) {
                    return false;
                }
                return this.batteryCount == that.batteryCount;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        /**
         * The copy is shallow: the three int arrays stay shared between the clone and the
         * original. A later setter call on one object replaces its array and leaves the other's
         * array unchanged.
         */
        @Override
        public PrinterParam clone() {
            try {
                // PrinterParam implements Cloneable, so CloneNotSupportedException is not
                // expected; if it occurs, null is returned.
                return (PrinterParam) super.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Only the high nibble of the low byte identifies the group; 0x23 gives 0x20. In the 0xF0
         * group, 0xF3 returns 0xF3 unchanged, so each such address is its own group.
         */
        public static int getAddressGroup(int address) {
            // Bits above the low byte are dropped from the group, so 0x123 gives 0x20.
            int group = address & 0xF0;
            if (group == 0xF0) return address;

            return group;
        }
    }

    /**
     * 打印机事件的回调接口
     */
    public interface IDzPrinterCallback2 extends PrinterListener {
        /**
         * The printer param changed.
         *
         * @param printer      the printer info
         * @param oldPrinterParam The old printer param.
         * @param  newPrinterParam  The new printer param
         */
        public void onPrinterParamChanged(PrinterAddress printer, PrinterParam oldPrinterParam, PrinterParam newPrinterParam);

        /**
         * The printer manufacturer info changed.
         *
         * @param printer         the printer info
         * @param printerManuInfo the printer manufacturer info
         */
        public void onPrinterManuInfoChanged(PrinterAddress printer, PrinterManuInfo printerManuInfo);

        /**
         * On bond Callback
         *
         * @param printerAddress The printer info.
         * @param step           The bond step.
         */
        public void onBondProgress(PrinterAddress printerAddress, GeneralProgress step);

        /**
         * On set param Callback
         *
         * @param printerAddress   The printer info.
         * @param step           The set param step.
         */
        public void onSetParamProgress(PrinterAddress printerAddress, GeneralProgress step);

        /**
         * On send data Callback
         *
         * @param dataList   The data list.
         * @param step           The send data step.
         */
        public void onSendDataProgress(PackageBuffer.PackageBufferList dataList, GeneralProgress step);
    }

    /**
     * The parameter names of printer
     *
     */
    public interface PrinterParamName extends PrintParamName {

        /**
         * Parameter keys for the setPrinterParam Bundle, added to those inherited from
         * PrintParamName.
         */
        public static final String MOTOR_MODE = "MOTOR_MODE";

        public static final String AUTO_POWEROFF = "AUTO_POWEROFF";

        public static final String LANGUAGE = "LANGUAGE";
    }

    /**
     * A printer address found by device discovery.
     *
     * @see AddressType
     */
    public static class DiscoveriedPrinter extends PrinterAddress {

        /**
         * The discoveried type.
         */
        public final AddressType discoveriedType;

        /**
         * The rssi value
         *
         */
        public final Integer rssi;

        /**
         * Constructor
         *
         * @param shownName        The shown name
         * @param macAddress       The mac address
         * @param addressType      The address type.
         * @param discoveriedType  The discoveried type.
         * @param rssi             The rssi value
         */
        public DiscoveriedPrinter(String shownName, String macAddress, AddressType addressType, AddressType discoveriedType, Integer rssi) {
            // rssi may be null when no signal strength is known; both level methods then return
            // -1.
            super(shownName, macAddress, addressType);
            this.discoveriedType = discoveriedType;
            this.rssi = rssi;
        }

        /**
         * Constructor
         *
         * @param address The printer address.
         */
        public DiscoveriedPrinter(PrinterAddress address) {
            // With this constructor the discovered type equals the address type, and rssi is
            // unknown.
            this(address, address.addressType, null);
        }

        /**
         * Constructor
         *
         * @param other    The other printer address
         */
        public DiscoveriedPrinter(DiscoveriedPrinter other) {
            super(other.shownName, other.macAddress, other.addressType);
            this.discoveriedType = other.discoveriedType;
            this.rssi = other.rssi;
        }

        /**
         * Constructor
         *
         * @param address               The printer address
         * @param discoveriedType The discoveried type.
         * @param rssi  The rssi value.
         */
        public DiscoveriedPrinter(PrinterAddress address, AddressType discoveriedType, Integer rssi) {
            super(address.shownName, address.macAddress, address.addressType);
            this.discoveriedType = discoveriedType;
            this.rssi = rssi;
        }

        /**
         * Constructor
         *
         * @param other    The other printer address
         * @param addressType The address type.
         */
        public DiscoveriedPrinter(DiscoveriedPrinter other, AddressType addressType) {
            // Keeps the discovery details but replaces the address type.
            super(other.shownName, other.macAddress, addressType);
            this.discoveriedType = other.discoveriedType;
            this.rssi = other.rssi;
        }

        /**
         * Constructor
         *
         * @param other    The other printer address
         * @param rssi  The rssi value.
         */
        public DiscoveriedPrinter(DiscoveriedPrinter other, Integer rssi) {
            // Keeps the discovery details but replaces rssi, for example when a repeated scan
            // reports a new reading.
            super(other.shownName, other.macAddress, other.addressType);
            this.discoveriedType = other.discoveriedType;
            this.rssi = rssi;
        }

        /**
         * 获取显示的信号强度等级
         *
         */
        public int getShownRssiLevel() {
            return getShownRssiLevel(this.rssi);
        }

        /**
         * 获取显示的信号强度等级
         *
         * @param rssi The rssi value.
         */
        public static int getShownRssiLevel(Integer rssi) {
            // Returns -1 for a missing or out-of-range value: null, zero or positive, or below
            // -125. Otherwise levels 0 to 5 are assigned in 15-unit bands; -100 gives 1 and -50
            // gives 5.
            if (rssi == null)
                return -1;

            if (rssi >= 0)
                return -1;

            if (rssi < -125)
                return -1;

            if (rssi < -110)
                return 0;

            if (rssi < -95)
                return 1;

            if (rssi < -80)
                return 2;

            if (rssi < -65)
                return 3;

            if (rssi < -50)
                return 4;

            return 5;
        }

        /**
         * 获取信号强度等级
         *
         */
        public int getRssiLevel() {
            return getRssiLevel(this.rssi);
        }

        /**
         * 获取信号强度等级
         *
         * @param rssi The rssi value.
         */
        public static int getRssiLevel(Integer rssi) {
            // This coarser scale gives 0 to 3, with -1 only for null. A positive value or one
            // below -90 counts as 0. Zero itself falls through to 3, while the shown level gives
            // -1 for zero.
            if (rssi == null) {
                return -1;
            }

            if (rssi > 0 || rssi < -90) {
                return 0;
            } else if (rssi < -75) {
                return 1;
            } else if (rssi < -60) {
                return 2;
            } else {
                return 3;
            }
        }

        @Override
        public String toString() {
            return "PrinterAddress [shownName=" + shownName + ", macAddress=" + macAddress + ", addressType=" + addressType + ", rssi=" + rssi + "]";
        }

        @Override
        public boolean equals(Object o) {
            if (this == o)
                return true;

            if (o == null)
                return false;

            // The address comparison in PrinterAddress must match first; the checks below only add
            // discovery details.
            if (!super.equals(o)) {
                return false;
            }

            try {
                // Against a DiscoveriedPrinter, discoveriedType and the exact rssi must also
                // match. Against a plain PrinterAddress or a String, a matching address alone
                // counts as equal, which makes the relation non-symmetric.
                if (o instanceof DiscoveriedPrinter) {
                    DiscoveriedPrinter other = (DiscoveriedPrinter) o;
                    if (this.discoveriedType != other.discoveriedType) {
                        return false;
                    }
                    // A null rssi equals only another null rssi.
                    if (this.rssi == null) {
                        return other.rssi == null;
                    }

                    if (other.rssi == null) {
                        return false;
                    }

                    if (!this.rssi.equals(other.rssi)) {
                        return false;
                    }
                    return true;
                } else if (o instanceof PrinterAddress) {
                    return true;
                } else if (o instanceof String) {
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return false;
        }

        /**
         * 比较两个蓝牙打印机地址是否相等
         *
         * @param other      另一个蓝牙打印机地址
         * @param compareRSI 为true时只比较地址和显示的信号强度等级
         * @return 如果两个地址相等，返回true；否则返回false
         */
        public boolean equals(DiscoveriedPrinter other, boolean compareRSI) {
            // Without compareRSI this is full equality, including the exact rssi.
            if (!compareRSI) {
                return this.equals(other);
            }

            // Compares the address through PrinterAddress and ignores discoveriedType. Small rssi
            // changes within one shown level count as equal, so a list need not refresh on every
            // new reading. A null other throws NullPointerException when its level is read.
            if (!super.equals(other)) {
                return false;
            }

            return this.getShownRssiLevel() == other.getShownRssiLevel();
        }
    }

    /**
     * 设置打印参数。
     *
     * @param params 打印参数。
     * @return 如果设置打印参数命令下发成功，返回true；否则返回false
     */
    public boolean setPrinterParam(Bundle params);

    /**
     * 设置打印参数。
     *
     * @param params    打印参数。
     * @param callback 事件回调接口
     * @return 如果设置打印参数命令下发成功，返回true；否则返回false
     */
    public boolean setPrinterParam(Bundle params, IDzPrinter.ProgressListener callback);

    /**
     * 获取打印参数
     *
     * @return 返回打印参数对象
     */
    public PrinterParam getPrinterParam();

    /**
     * 刷新打印参数。
     *
     * @return 如果刷新打印参数命令下发成功，返回true；否则返回false。
     */
    public boolean refreshPrinterParam();

    /**
     * 获取打印机能力
     *
     * @return 返回打印机能力对象
     */
    public PrinterCapability getPrinterCapability();

    /**
     * 获取打印机信息
     *
     * @return 返回打印机信息对象
     */
    public PrinterManuInfo getPrinterManuInfo();

    /**
     * 发送数据包。
     *
     * @param dataList 需要发送的数据包
     * @return 如果发送数据包命令下发成功，返回true；否则返回false
     */
    public boolean sendDataPackage(PackageBuffer.PackageBufferList dataList);

    /**
     * 发送数据包。
     *
     * @param dataList 需要发送的数据包
     * @param callback   事件回调接口
     * @return 如果发送数据包命令下发成功，返回true；否则返回false
     */
    public boolean sendDataPackage(PackageBuffer.PackageBufferList dataList, ProgressListener callback);

    /**
     * 开始扫描设备。
     *
     * @param discoveryFlag 要扫描的地址类型
     * @return 如果开始扫描设备命令下发成功，返回true；否则返回false
     */
    public boolean startDeviceDiscovery(AddressType discoveryFlag);

    /**
     * 开始扫描设备。
     *
     * @param discoveryFlag 要扫描的地址类型
     * @param mCallback       {@link ProgressListener}设置回调接口
     * @return 如果创建发现打印机任务执行成功，返回true；否则返回false。
     */
    public boolean startDeviceDiscovery(AddressType discoveryFlag, ProgressListener mCallback);

    /**
     * 配对蓝牙打印机
     *
     * @param destFullAddress 打印机完整地址
     * @return 如果配对命令下发成功，返回true；否则返回false
     */
    public boolean bond(String destFullAddress);

    /**
     * on Nfc Discovery.
     *@param intent param.
     * @return 如果处理成功，返回true；否则返回false
     */
    public boolean onNfcDiscovery(Intent intent);

    /**
     * 配对蓝牙打印机
     *
     * @param destFullAddress 打印机完整地址
     * @param pairCode        配对码
     * @return 如果配对命令下发成功，返回true；否则返回false
     */
    public boolean bond(String destFullAddress, String pairCode);

    // 打印机操作（DzPrinter 实现）
    boolean discovery();
    boolean discovery(ProgressListener callback);
    boolean discovery(AddressType addressType);
    boolean discovery(AddressType addressType, ProgressListener callback);
    boolean connect(PrinterAddress deviceAddress, ProgressListener callback);
    boolean connect(BluetoothDevice device);
    boolean connect(BluetoothDevice device, ProgressListener callback);
    boolean connect(String macAddress);
    boolean connect(String address, ProgressListener callback);
    boolean connectSync(PrinterAddress address);
    boolean connectSync(String address);
    boolean reconnect();
    boolean reconnect(ProgressListener callback);
    boolean reconnectSync();
    boolean print(Bitmap bitmap, Bundle pageConfig, ProgressListener callback);
    boolean print(IAtBitmap iAtBitmap, Bundle pageConfig);
    boolean print(IAtBitmap iAtBitmap, Bundle pageConfig, ProgressListener callback);
    boolean print(IAtESCPOS iAtESCPOS, Bundle pageConfig);
    boolean print(IAtESCPOS iAtESCPOS, Bundle pageConfig, ProgressListener callback);
    boolean command(byte[] cmds);
    boolean command(byte[] cmds, ProgressListener callback);
    boolean upgrade(String file);
    boolean upgrade(String file, ProgressListener callback);
    int generatePageKey();
    void cancel();
    List<PrinterAddress> getDiscoveriedPrinterAddresses();
    boolean waitPrinterState(PrinterState state, long timeout);

    @Override
    default boolean sendBytes(byte[] data) {
        return command(data);
    }

    /**
     * 以扫描得到的文本连接打印机
     */
    @Override
    default boolean sendData(String content, ProgressListener progressListener) {
        return connect(content, progressListener);
    }
}
