package com.syrovia.common;

/**
 * Static helpers for single-int bit masks. Bits outside the mask are always left unchanged.
 */
public abstract class BitUtils {

    /**
     * 清除指定的位。
     *
     * @param v       要处理的值
     * @param clrBits 清除的位的掩码
     *
     * @return 处理后的值
     */
    public static int clearBits(int v, int clrBits) {
        return v & ~clrBits;
    }

    /**
     * 设置或清除指定的位。
     *
     * @param v       要处理的值
     * @param mask    设置的位的掩码
     * @param setOrClear true设置位，false清除位
     *
     * @return 处理后的值
     */
    public static int applyBits(int v, int mask, boolean setOrClear) {
        // With setOrClear false this gives the same result as clearBits(v, mask).
        return setOrClear ? (v | mask) : (v & ~mask);
    }

    // 字节中置位的个数
    public static int bitCount(byte b) {
        return Integer.bitCount(b & 0xFF);
    }

    /* 同一操作在调用方使用的其它名称 */
}
