/*
 * Immutable pairing of a printer's device info with the PrinterType category it is listed under.
 */
package com.syrovia.weida_label.data;

import com.syrovia.data.DzPrinterInfo;

public class PrinterInfo {
    public final DzPrinterInfo mInfo;
    public final PrinterType mType;

    public PrinterInfo(DzPrinterInfo dzPrinterInfo, PrinterType type) {
        this.mInfo = dzPrinterInfo;
        this.mType = type;
    }
}
