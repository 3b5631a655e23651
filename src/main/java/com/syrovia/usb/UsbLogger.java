/*
 * Creates the one logger, named DzPrinter.USB, that USB code shares.
 */
package com.syrovia.usb;

import com.syrovia.common.DzLogger;

/**
 * USB 打印机通道共用的日志。
 */
public class UsbLogger {
    public static final DzLogger log = DzLogger.getLogger("DzPrinter.USB");
}
