package com.syrovia.common;

/**
 * Number and hex formatting helpers; the same helpers as {@link IntValue}, plus byte arrays.
 */
public class HexUtils extends IntValue {

    // 一个字节的16进制文字（两位大写）
    public static String toHex(byte value) {
        return byteToHex(value, true);
    }

    // 字节数组的16进制文字，无分隔符
    public static String toHex(byte[] data) {
        return DzArrays.toHexStringAll(data, DzArrays.HexSeperator.None);
    }
}
