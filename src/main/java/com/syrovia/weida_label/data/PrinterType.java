package com.syrovia.weida_label.data;

/**
 * Where a printer entry comes from in the printer list.
 */
public enum PrinterType {
    /** 已连接的打印机 */
    Connected,

    /** 连接历史打印机 */
    History,

    /** 已绑定的打印机 */
    Bonded,

    /** 搜索到的打印机 */
    Searched,
    ;
}
