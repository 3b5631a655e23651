package com.syrovia.bluetooth;

/**
 * Hook for names the built-in parser rejects.
 */
public abstract class PrinterTypeFallback {

    // Result for printer names that the built-in rules do not recognize.
    public static BluetoothUtils.PrinterType unknownType(String printerName, BluetoothUtils.PrinterOptions options) {
        return BluetoothUtils.PrinterType.None;
    }
}
