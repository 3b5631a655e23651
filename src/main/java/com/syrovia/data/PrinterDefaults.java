/*
 * Supplies starting printer parameters: one shared default PrinterParam, which is copied and then
 * adjusted from an optional printer address.
 */
package com.syrovia.data;

import com.syrovia.bluetooth.BluetoothUtils;
import com.syrovia.common.DzConfig;
import com.syrovia.printer.IDzPrinter;
import com.syrovia.printer.PrinterInfoProvider.PrinterParam;

import app.resources.StringResourceIds;

/**
 * PrinterDefaults 定义打印机默认参数的类
 */
public abstract class PrinterDefaults {
    protected static final int[] DEFAULT_ARRAY_A = new int[]{2, 3, 0};
    protected static final int[] DEFAULT_ARRAY_B = new int[]{22, 12};
    protected static final int[] DEFAULT_ARRAY_C = new int[]{17, 1};
    /**
     * DPI and print width come from DzConfig.getIntOr, with 203 and 384 as the fallback arguments.
     * The other values are fixed.
     */
    protected static final PrinterParam DEFAULT_CONFIG = new PrinterParam(
            2,
            "DPXX-XXXXXXXX", "2.0", "2.0.20160118",
            "", 0,
            DzConfig.getIntOr(StringResourceIds.DzCommon_printer_default_dpi, 203),
            DzConfig.getIntOr(StringResourceIds.DzCommon_printer_default_width, 384),
            5, 15, 15, 5, 2, 5, 5, 2, 300, 0,
            15, 17, DEFAULT_ARRAY_A, DEFAULT_ARRAY_B, DEFAULT_ARRAY_C,
            "", "", "", 0, 0,
            0, 0, 0, 0, 0
    );

    /**
     * Works on DEFAULT_CONFIG.clone() rather than on the shared default. With a null address, the
     * copy keeps the default address fields and DPI.
     */
    public static PrinterParam createConfig(IDzPrinter.PrinterAddress address) {
        PrinterParam config = DEFAULT_CONFIG.clone();
        if (address != null) {
            config.deviceAddress = address.macAddress;
            config.deviceAddrType = IDzPrinter.AddressType.getCode(address.addressType);
            config.deviceName = address.shownName;
            BluetoothUtils.PrinterOptions options = new BluetoothUtils.PrinterOptions();
            // The DPI is looked up from the shown device name through the options object and
            // replaces the configured default DPI.
            BluetoothUtils.getPrinterTypeWithOptions(config.deviceName, options);
            config.printerDPI = options.dpi;
        }
        return config;
    }
}
