/*
 * Splits integers into single bytes and counts their set bits.
 */
package com.syrovia.common;

/**
 * Byte views of integers.
 */
public class ByteUtils {

    // 整数的四个字节，高字节在前
    public static byte[] toBytes(int value) {
        // For example, 0x12345678 gives {0x12, 0x34, 0x56, 0x78}.
        return new byte[]{(byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value};
    }

    // 最低字节（位 0-7）
    public static byte byte0OfInt(int value) {
        return (byte) value;
    }

    // 第二个字节（位 8-15）
    public static byte byte1OfInt(int value) {
        return (byte) (value >>> 8);
    }

    public static int bitCount(int value) {
        // Negative values count the sign bit too, so -1 gives 32.
        return Integer.bitCount(value);
    }
}
