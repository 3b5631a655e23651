/*
 * Defines the contract a label printer driver implements: init, connect, print a Bitmap with a
 * parameter Bundle, send strings or bytes, cancel, disconnect and quit. It also declares the value
 * types and callbacks that pass through that contract. PrinterHelper lists Bluetooth printers and
 * returns the BluetoothPrinter singleton, while Factory returns the DzPrinter singleton and asks
 * its USB monitor for a supported printer. A printer is identified by a PrinterAddress, which is
 * built from a name, address and type, from a UsbDevice, or from an NFC tag parsed into
 * PrinterNfcInfo. State, progress and failure enums travel back to callers through PrinterListener
 * and ProgressListener.
 */
package com.syrovia.printer;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.usb.UsbDevice;
import android.nfc.NdefMessage;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import com.syrovia.bluetooth.BluetoothUtils;
import com.syrovia.common.DzApplication;
import com.syrovia.common.EnumUtils;
import com.syrovia.common.IntValue;
import com.syrovia.common.StringUtils;

import java.util.List;

import com.syrovia.usb.UsbDeviceManager;

public interface IDzPrinter {
    public static abstract class PrinterHelper {
        public static List listDevices() {
            return listDevicesByName(null);
        }

        public static List listDevicesByName(String name) {
            return BluetoothUtils.listMatchingPrinters(name, 2);
        }

        public static IDzPrinter getPrinter() {
            return BluetoothPrinter.getInstance();
        }

        /**
         * Only the USB branch of hasConnectedPrinter is consulted, with a null name, so Bluetooth
         * connections never make this true.
         */
        public static boolean isPrinterReady() {
            return hasConnectedPrinter(null);
        }

        public static boolean hasConnectedPrinter(String name) {
            // Without a USB host this is false for any name; with one, the result rests only on
            // whether BluetoothPrinter's USB monitor finds a device for the given product name.
            if (DzApplication.hasUsbHost()) {
                return BluetoothPrinter.getUsbMonitor().findDeviceByProduct(name, true) != null;
            } else {
                return false;
            }
        }

        /**
         * Runs the same filter check as Factory.isPrinterSupported, so it tests the name against
         * the printer filter rather than any live link.
         */
        public static boolean isDeviceConnected(String name) {
            return BluetoothUtils.matchesPrinterFilter(name, null);
        }
    }

    /**
     * 旧版打印机（DzPrinter）的获取与查询。
     */
    public static abstract class Factory {
        public static IDzPrinter2 getInstance() {
            return DzPrinter.getInstance();
        }

        /**
         * 已配对的打印机地址。
         */
        public static List<PrinterAddress> getAllPrinters() {
            // The list arrives unparameterized from PrinterHelper and is returned as
            // List<PrinterAddress> through an unchecked conversion, so its elements are whatever
            // BluetoothUtils.listMatchingPrinters produced.
            return PrinterHelper.listDevices();
        }

        public static PrinterAddress getFirstPrinter() {
            List<PrinterAddress> printers = getAllPrinters();
            // Returns null instead of throwing when the list is empty, so callers must null-check
            // the result.
            return printers.isEmpty() ? null : printers.get(0);
        }

        public static boolean hasUsbPrinter() {
            // The && short-circuits, so on a device without USB host support the DzPrinter USB
            // monitor is never queried.
            return DzApplication.hasUsbHost() && DzPrinter.getUsbMonitor().findFirstSupported() != null;
        }

        public static boolean isPrinterSupported(String shownName) {
            return BluetoothUtils.matchesPrinterFilter(shownName, null);
        }
    }

    /**
     * Disconnected has code 0 and Connecting has code 1, while the four connected-type states
     * share code 2, so getCode cannot tell them apart.
     */
    public enum PrinterState {
        Connecting(1),
        Connected(2),
        Connected2(2),
        Printing(2),
        Working(2),
        Disconnected(0);

        private final int code;

        private PrinterState(int code) {
            this.code = code;
        }

        /**
         * Looks up by declaration order, not by code: fromCode(0) returns Connecting, fromCode(2)
         * returns Connected2 and fromCode(5) returns Disconnected, while negative inputs or inputs
         * of 6 and up give null.
         */
        public static PrinterState fromCode(int i) {
            if (i < 0) {
                return null;
            }
            PrinterState[] values = values();
            if (values == null || i >= values.length) {
                return null;
            }
            return values[i];
        }

        public int getCode() {
            return this.code;
        }

        /**
         * Connected, Connected2, Printing and Working (code 2) count as connected.
         */
        public boolean isConnected() {
            return this.code == 2;
        }
    }

    /**
     * Keys of the print parameter Bundle (extended by IDzPrinter2.PrinterParamName).
     */
    public interface PrintParamName {
    }

    public interface PrinterListener {
        void onPrintProgress(PrinterAddress printerAddress, PrintData printData, PrintProgress printProgress, Object param);

        void onPrinterDiscovery(PrinterAddress printerAddress, Object param);

        void onProgressInfo(ProgressInfo progressInfo, Object param);

        void onStateChange(PrinterAddress printerAddress, PrinterState printerState);
    }

    /**
     * Every field is final and is set once in the protected constructor, so outside subclasses the
     * only way to obtain one here is fromNfcIntent.
     */
    public static class PrinterNfcInfo implements Cloneable {
        public final String deviceAddress;
        public final int deviceAddrType;
        public final int deviceDPI;
        public final String deviceModel;
        public final String deviceName;
        public final int deviceType;
        public final String deviceVersion;
        public final String devIntName;
        public final int hardwareFlags;
        public final String manufacturer;
        public final int peripheralFlags;
        public final String seriesName;
        public final int softwareFlags;
        public final String softwareVersion;
        public final int deviceWidth;

        protected PrinterNfcInfo(int deviceType, String deviceName, String deviceVersion, String softwareVersion, String deviceAddress, int deviceAddrType, int deviceDPI, int deviceWidthMm, String manufacturer, String seriesName, String devIntName, int peripheralFlags, int hardwareFlags, int softwareFlags, String deviceModel) {
            this.deviceType = deviceType;
            this.deviceName = deviceName;
            this.deviceVersion = deviceVersion;
            this.softwareVersion = softwareVersion;
            this.deviceAddress = deviceAddress;
            this.deviceAddrType = deviceAddrType;
            this.deviceDPI = deviceDPI;
            this.deviceWidth = deviceWidthMm;
            this.manufacturer = manufacturer;
            this.seriesName = seriesName;
            this.devIntName = devIntName;
            this.peripheralFlags = peripheralFlags;
            this.hardwareFlags = hardwareFlags;
            this.softwareFlags = softwareFlags;
            this.deviceModel = deviceModel;
        }

        public static PrinterNfcInfo fromNfcIntent(Intent intent) {
            if (intent == null) {
                return null;
            }
            // Only the first NDEF message, and only the first record inside it, are read; any
            // further messages or records are ignored.
            Parcelable[] parcelableArrayExtra = intent.getParcelableArrayExtra("android.nfc.extra.NDEF_MESSAGES");
            if (parcelableArrayExtra == null || parcelableArrayExtra.length < 1) {
                return null;
            }
            Parcelable parcelable = parcelableArrayExtra[0];
            if (parcelable == null) {
                return null;
            }
            byte[] payload = ((NdefMessage) parcelable).getRecords()[0].getPayload();
            if (payload == null) {
                return null;
            }
            // Payload is framed by 0xAA ... 0xBB, with the body length stored in the second byte
            if (payload.length >= 9 && payload[0] == -86 && payload[payload.length - 1] == -69 && IntValue.unsignedByteValue(payload[1]) == payload.length - 3) {
                // A correctly framed payload still needs at least 26 bytes because the name starts
                // at offset 24; for example, a 30-byte payload passes the framing check only if
                // payload[1] is 27 (30 minus 3).
                if (payload.length <= 25) {
                    return null;
                }
                // The name is read from offset 24, with the index of the closing frame byte as the
                // bound.
                String deviceName = StringUtils.bytesToStringAt(payload, 24, payload.length - 1);
                // The six address bytes are stored in reverse order, so payload[7] becomes the
                // first hex pair and payload[2] the last; bytes 2 to 7 holding 01 02 03 04 05 06
                // yield "06:05:04:03:02:01".
                String deviceAddress = String.format("%02X:%02X:%02X:%02X:%02X:%02X", IntValue.unsignedByteValue(payload[7]), IntValue.unsignedByteValue(payload[6]), IntValue.unsignedByteValue(payload[5]), IntValue.unsignedByteValue(payload[4]), IntValue.unsignedByteValue(payload[3]), IntValue.unsignedByteValue(payload[2]));
                // Besides name and address, only the type (byte 10), DPI (bytes 11 and 12), width
                // (bytes 13 and 14) and address type (byte 15) come from the tag; versions,
                // manufacturer, series, internal name and model stay null and all three flag
                // fields stay 0.
                return new PrinterNfcInfo(IntValue.unsignedByteValue(payload[10]), deviceName, null, null, deviceAddress, IntValue.unsignedByteValue(payload[15]), IntValue.combineBytes2(payload[11], payload[12]), IntValue.combineBytes2(payload[13], payload[14]), null, null, null, 0, 0, 0, null);
            }
            // Any payload that fails the framing, length-byte or minimum-size check yields null,
            // as does a missing intent, extra or payload.
            return null;
        }

        @Override
        public PrinterNfcInfo clone() {
            try {
                return (PrinterNfcInfo) super.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
                return null;
            }
        }

        public PrinterAddress toPrinterAddress() {
            // The raw address-type byte is mapped through AddressType.fromCode, so a tag byte of
            // 20 becomes BLE and 0 becomes SPP.
            return new PrinterAddress(this.deviceName, this.deviceAddress, AddressType.fromCode(this.deviceAddrType));
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (other == null) {
                return false;
            }
            // An argument of another class makes the cast throw ClassCastException, which the
            // catch below turns into false; string fields are compared with
            // StringUtils.equalsLoose, ints exactly.
            try {
                PrinterNfcInfo printerNfcInfo = (PrinterNfcInfo) other;
                if (this.deviceAddrType != printerNfcInfo.deviceAddrType || !StringUtils.equalsLoose(this.deviceName, printerNfcInfo.deviceName) || !StringUtils.equalsLoose(this.deviceVersion, printerNfcInfo.deviceVersion) || !StringUtils.equalsLoose(this.softwareVersion, printerNfcInfo.softwareVersion) || !StringUtils.equalsLoose(this.deviceAddress, printerNfcInfo.deviceAddress) || this.deviceDPI != printerNfcInfo.deviceDPI || this.deviceType != printerNfcInfo.deviceType || this.deviceWidth != printerNfcInfo.deviceWidth || !StringUtils.equalsLoose(this.manufacturer, printerNfcInfo.manufacturer) || !StringUtils.equalsLoose(this.seriesName, printerNfcInfo.seriesName) || !StringUtils.equalsLoose(this.devIntName, printerNfcInfo.devIntName) || this.peripheralFlags != printerNfcInfo.peripheralFlags || this.hardwareFlags != printerNfcInfo.hardwareFlags || this.softwareFlags != printerNfcInfo.softwareFlags) {
                    return false;
                }
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        @Override
        public String toString() {
            return "PrinterNfcInfo [deviceType=" + this.deviceType + ", deviceName=" + this.deviceName + ", deviceVersion=" + this.deviceVersion + ", softwareVersion=" + this.softwareVersion + ", deviceAddress=" + this.deviceAddress + ", deviceAddrType=" + this.deviceAddrType + ", deviceDPI=" + this.deviceDPI + ", deviceWidth=" + this.deviceWidth + ", manufacturer=" + this.manufacturer + ", seriesName=" + this.seriesName + ", devIntName=" + this.devIntName + ", peripheralFlags=" + this.peripheralFlags + ", hardwareFlags=" + this.hardwareFlags + ", softwareFlags=" + this.softwareFlags + "]";
        }
    }

    public enum AddressType implements EnumUtils.HasValue {
        SPP(16),
        BLE(20),
        DUAL(31),
        WiFi(240),
        USB(248);

        private final int value;

        private AddressType(int value) {
            this.value = value;
        }

        /**
         * Relies on declaration order, where ordinals 0 to 2 are SPP, BLE and DUAL, so inserting
         * or reordering constants changes which types count as Bluetooth.
         */
        public static boolean isBluetooth(AddressType addressType) {
            if (addressType == null) {
                return false;
            }
            int ordinal = addressType.ordinal();
            return ordinal == 0 || ordinal == 1 || ordinal == 2;
        }

        /**
         * DUAL leaves the choice between SPP and BLE to the printer type.
         */
        public static boolean isAuto(AddressType addressType) {
            return addressType == DUAL;
        }

        public static boolean isUsb(AddressType addressType) {
            if (addressType == null) {
                return false;
            }
            return addressType == USB;
        }

        public static int getCode(AddressType addressType) {
            // A null type maps to 0, which fromCode turns back into SPP rather than null.
            if (addressType == null) {
                return 0;
            }
            return addressType.value();
        }

        public static AddressType fromCode(int i) {
            // Codes 240 through 247 all map to WiFi and exactly 248 maps to USB; every other int,
            // including negatives and values above 248, is classified by its low four bits.
            if (i < 240 || i >= 248) {
                if (i == 248) {
                    return USB;
                }
                // Low nibble selects the Bluetooth variant
                int lowNibble = i & 15;
                // Traced examples: 20 has low nibble 4 and gives BLE, 31 has 15 and gives DUAL,
                // and 16 and 249 (nibbles 0 and 9) give SPP, so each constant's own value
                // round-trips through getCode and fromCode.
                if (lowNibble != 4) {
                    if (lowNibble != 15) {
                        return SPP;
                    }
                    return DUAL;
                }
                return BLE;
            }
            return WiFi;
        }

        @Override
        public int value() {
            return this.value;
        }
    }

    /**
     * Equality uses address type plus macAddress only; shownName is for display and never takes
     * part in matching.
     */
    public static class PrinterAddress implements Cloneable {
        /**
         * The UsbDevice constructor copies this entry's shownName, so every USB address built from
         * a device shows the same name.
         */
        public static PrinterAddress USB_DEFAULT = new PrinterAddress("USB Label Printer", "/dev/usb", AddressType.USB);
        public final AddressType addressType;
        public final String macAddress;
        public final String shownName;

        public PrinterAddress(UsbDevice usbDevice) {
            // For USB the device name from UsbDeviceManager is kept in macAddress, so
            // matchesAddress and equals treat it like a Bluetooth MAC.
            this.macAddress = UsbDeviceManager.getDeviceName(usbDevice);
            this.addressType = AddressType.USB;
            this.shownName = USB_DEFAULT.shownName;
        }

        public PrinterAddress(String shownName, String macAddress, AddressType addressType) {
            this.macAddress = macAddress;
            this.addressType = addressType;
            this.shownName = shownName;
        }

        public static boolean isUsb(PrinterAddress printerAddress) {
            if (printerAddress == null) {
                return false;
            }
            return AddressType.isUsb(printerAddress.addressType);
        }

        @Override
        public PrinterAddress clone() {
            try {
                return (PrinterAddress) super.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
                return null;
            }
        }

        public boolean matchesAddress(String address) {
            // Matching ignores case, and a null or empty argument never matches, so two addresses
            // with no macAddress are unequal even when their types agree.
            if (TextUtils.isEmpty(address)) {
                return false;
            }
            return address.equalsIgnoreCase(this.macAddress);
        }

        public boolean hasAddress() {
            return !TextUtils.isEmpty(this.macAddress);
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (other == null) {
                return false;
            }
            try {
                // A PrinterAddress must agree on both type and address, whereas a plain String is
                // compared only against macAddress, with the type ignored.
                if (other instanceof PrinterAddress) {
                    PrinterAddress printerAddress = (PrinterAddress) other;
                    if (this.addressType != printerAddress.addressType) {
                        return false;
                    }
                    return matchesAddress(printerAddress.macAddress);
                } else if (other instanceof String) {
                    return matchesAddress((String) other);
                } else {
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        public String getDisplayName() {
            return StringUtils.upperKey(this.shownName);
        }

        @Override
        public String toString() {
            return "PrinterAddress [shownName=" + this.shownName + ", macAddress=" + this.macAddress + ", addressType=" + this.addressType + "]";
        }
    }

    public static class PrintData {
        /**
         * printObj and extras are held by reference, and withCopyAndPage hands both to the new
         * object, so every derived PrintData shares one Bundle and sees any change to it.
         */
        public final Bundle extras;
        public final Object printObj;
        public final int printCopy;
        public final int pageKey;

        public PrintData(Object printObj, Bundle extras) {
            this.printObj = printObj;
            this.extras = extras;
            // The two-argument form fixes both printCopy and pageKey at 0.
            this.printCopy = 0;
            this.pageKey = 0;
        }

        public PrintData(Object printObj, Bundle extras, int printCopy, int pageKey) {
            this.printObj = printObj;
            this.extras = extras;
            this.printCopy = printCopy;
            this.pageKey = pageKey;
        }

        public PrintData withCopyAndPage(int printCopy, int pageKey) {
            return new PrintData(this.printObj, this.extras, printCopy, pageKey);
        }

        @Override
        public String toString() {
            return "PrintData [printObj=" + this.printObj + ", printCopy=" + this.printCopy + ", pageKey=" + this.pageKey + "]";
        }
    }

    public interface ProgressListener {
        /**
         * Receives the GeneralProgress stages, Start through Info; ByteCallback extends it to also
         * deliver raw bytes through onData.
         */
        void onProgress(GeneralProgress generalProgress, Object param);
    }

    public interface ByteCallback extends ProgressListener {
        void onData(byte[] data);
    }

    public enum ProgressInfo {
        /**
         * Adapter and bonding events here reach callers through PrinterListener.onProgressInfo,
         * separately from per-job PrintProgress events.
         */
        AdapterEnabling,
        AdapterEnabled,
        AdapterDisabled,
        DeviceBonding,
        DeviceBonded,
        DeviceUnbonded,
        DeviceLocateWrong
    }

    public enum GeneralProgress {
        Start,
        Success,
        Success2,
        Failed,
        Cancelled,
        Timeout,
        Info
    }

    public enum PrintFailReason {
        OK,
        IsPrinting,
        IsRotating,
        Cancelled,
        EnvNotReady,
        VolTooLow,
        VolTooHigh,
        TphNotFound,
        TphTooHot,
        CoverOpened,
        No_Paper,
        TphOpened,
        No_Ribbon,
        Unmatched_Ribbon,
        TphTooCold,
        Usedup_Ribbon,
        Usedup_Ribbon2,
        No_Label,
        Unmatched_Label,
        Usedup_Label,
        No_Ribbon2,
        Unmatched_Ribbon2,
        LabelCanOpend,
        Disconnected,
        Timeout,
        Other
    }

    public enum PrintProgress {
        /**
         * Stages of a single job, reported through PrinterListener.onPrintProgress together with
         * the PrintData being printed.
         */
        Connected,
        StartCopy,
        DataEnded,
        Success,
        Failed
    }

    /**
     * Takes a PrinterAddress from PrinterHelper, Factory, the UsbDevice constructor or
     * PrinterNfcInfo.toPrinterAddress; afterwards getPrinterState reports connection, where
     * isConnected is true for any of the four code-2 states.
     */
    boolean connect(PrinterAddress printerAddress);

    PrinterNfcInfo getPrinterInfo();

    PrinterState getPrinterState();

    boolean print(Bitmap bitmap, Bundle bundle);

    void disconnect();

    boolean sendData(String content, ProgressListener progressListener);

    void cancel(int mask);

    boolean init(Context context, PrinterListener printerListener);

    boolean sendBytes(byte[] data);

    void quit();
}
