package com.syrovia.common;

/**
 * Bit flag tests.
 */
public class DzBit {

    // flags 中是否置有 bit 的任一位
    public static boolean hasBit(int flags, int bit) {
        // For a mask of several bits, one set bit is enough.
        return (flags & bit) != 0;
    }
}
