package com.syrovia.printer;

import com.syrovia.data.PackageBuffer;

/**
 * 以 ESC/POS 指令数据打印的对象（DzPrinter.print(IAtESCPOS, Bundle)）。
 */
public interface IAtESCPOS {
    /**
     * 要发送给打印机的指令数据
     */
    PackageBuffer.PackageBufferList getBufferList();
}
