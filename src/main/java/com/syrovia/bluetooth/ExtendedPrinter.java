/*
 * Global hook that lets one registered subclass map a Bluetooth name and capability to a printer
 * type; with none registered, getExtendedPrinterType returns None.
 */
package com.syrovia.bluetooth;

public abstract class ExtendedPrinter
{
    protected abstract BluetoothUtils.PrinterType getPrinterType(String BT_Name, PrinterCapability printerCapability);

    public static BluetoothUtils.PrinterType getExtendedPrinterType(String BT_Name, PrinterCapability printerCapability)
    {
        if (gExtendedPrinter == null)
            return BluetoothUtils.PrinterType.None;

        return gExtendedPrinter.getPrinterType(BT_Name, printerCapability);
    }

    public static ExtendedPrinter gExtendedPrinter;
}
