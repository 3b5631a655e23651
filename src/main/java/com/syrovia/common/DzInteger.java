/*
 * Integer helpers used both statically and as a small mutable wrapper around a public int value.
 * The static side pads decimals and prints hex at 2, 4 or 8 digits. It also assembles ints and
 * shorts from little-endian bytes and words, parses decimal, 0x and 0b strings, and picks a min or
 * max from candidates inside a range. Instances expose value's bytes and words and compare equal
 * to Integer, DzInteger, String and DzString forms of the same number, with hashCode equal to
 * value.
 */
package com.syrovia.common;

import android.text.TextUtils;

/**
 * 整形数字处理类
 */
public class DzInteger {

    /**
     * 将value的值以最小width位正数形式输出，不足width位前导补零。
     * 如：toString(123, 2) = "123", toString(123, 3) == "123", toString(123, 5) == "00123"
     * @param value 数字值
     * @param width 输出的最少字数。
     * @return 返回value的正数形式的字符串，不足width位前导补零。
     */
    public static String toString(int value, int width) {

        // Pads with zeros up to width: 7 with width 3 gives "007", and a width at or below the
        // digit count, such as the 0 from toString(int), returns the plain decimal.
        String ret = Integer.toString(value);
        if (ret.length() >= width) return ret;
        return DzString.getString('0', width - ret.length()) + ret;
    }

    /**
     * 将value的值以最小width位正数形式输出，不足width位前导补零。
     * 如：toString(123, 2) = "123", toString(123, 3) == "123", toString(123, 5) == "00123"
     * @param value 数字值
     * @param width 输出的最少字数。
     * @return 返回value的正数形式的字符串，不足width位前导补零。
     */
    public static String toString(long value, int width) {

        String ret = Long.toString(value);
        if (ret.length() >= width) return ret;
        return DzString.getString('0', width - ret.length()) + ret;
    }

    /**
     * 将value的值以最小1位正数形式输出。
     * 如：toString(123) == "123", toString(-123) == "-123"
     * @param value 数字值
     * @return 返回value的正数形式的字符串。
     */
    public static String toString(int value) {

        return toString(value, 0);
    }

    /**
     * 将value的值以最小1位正数形式输出。
     * 如：toString(123) == "123", toString(-123) == "-123"
     * @param value 数字值
     * @return 返回value的正数形式的字符串。
     */
    public static String toString(long value) {

        return toString(value, 0);
    }

    /**
     * 以最小2位无前缀字符串形式返回Byte value的16进制形式。小写字符串，字符间不带空格分隔。
     */
    public static String toHexString(byte value) {

        return toHexString(value, false, DzArrays.HexSeperator.None);
    }

    /**
     * 以最小2位无前缀字符串形式返回Byte value的16进制形式。字符间不带空格分隔。
     */
    public static String toHexString(byte value, boolean isUpperCase) {

        return toHexString(value, isUpperCase, DzArrays.HexSeperator.None);
    }

    /**
     * 以最小num位无前缀字符串形式返回Byte value的16进制形式。
     */
    public static String toHexString(byte value, boolean isUpperCase, DzArrays.HexSeperator seperator) {

        // Masking with 0xFF turns the signed byte into 0..255 so it prints as two digits: byte -1
        // becomes 255, "ff".
        return toHexString((int)value & 0xFF, isUpperCase, seperator);
    }

    /**
     * 以最小num位无前缀字符串形式返回int value的16进制形式。小写字符串，字符间不带空格分隔。
     */
    public static String toHexString(int value) {

        return toHexString(value, false, DzArrays.HexSeperator.None);
    }

    /**
     * 以最小2/4/8位无前缀字符串形式返回int value的16进制形式。字符间不带空格分隔。
     */
    public static String toHexString(int value, boolean isUpperCase) {

        return toHexString(value, isUpperCase, DzArrays.HexSeperator.None);
    }

    /**
     * 以最小2/4/8位字符串形式返回int value的16进制形式，决定于该数字最大值。
     */
    public static String toHexString(int value, boolean isUpperCase, DzArrays.HexSeperator seperator) {

        // The separator only picks a prefix written once before the digits; None leaves it empty.
        String strPrefix = "";
        switch (seperator) {
            case Space:
                strPrefix = " ";
                break;
            case WithOx:
                strPrefix = "0x";
                break;
        }
        // Width follows the magnitude: 0..255 gives 2 digits (10 is "0a"), 256..65535 gives 4 (300
        // is "012c"), and anything larger or negative gives 8, with negatives in two's complement,
        // so -1 is "ffffffff".
        if ((value < 65536) && (value >= 0)) {
            if (value >= 256) {
                return String.format(strPrefix + "%04" + (isUpperCase ? "X" : "x"), value);
            } else {
                return String.format(strPrefix + "%02" + (isUpperCase ? "X" : "x"), value);
            }
        }
        return String.format(strPrefix + "%08" + (isUpperCase ? "X" : "x"), value);
    }

    /**
     * 返回int范围内低字节的数字。
     */
    public static int toInteger(byte value) {

        // The mask stops sign extension: byte 0x80 is -128 but yields 128.
        return (int)value & 255;
    }

    /**
     * 返回int范围内低字的数字。
     */
    public static int toInteger(short value) {

        return (int)value & 65535;
    }

    /**
     * 返回short范围内低字节的数字。
     */
    public static short toShort(byte value) {

        return (short)(value & 255);
    }

    /**
     * 以低字节在前的方式，将highByte合并到lowByte中得到一个整数。
     */
    public static int toInteger(byte lowByte, byte highByte) {

        // Both bytes are made unsigned before the OR, or a negative low byte would fill the high
        // bits. Low 0x34 and high 0x12 give 0x1234.
        return (toInteger(highByte) << 8) | toInteger(lowByte);
    }

    public static short toShort(byte lowByte, byte highByte) {

        // The cast keeps the low 16 bits, so a high byte of 0x80 or more gives a negative short.
        return (short)toInteger(lowByte, highByte);
    }

    public static int toInteger(byte lowByte, int highByte) {

        // The int is cast to byte, keeping only its low 8 bits: 0x1FF acts as 0xFF.
        return toInteger(lowByte, (byte)highByte);
    }

    public static int toInteger(int lowByte, byte highByte) {

        return toInteger((byte)lowByte, highByte);
    }

    public static short toShort(byte lowByte, int highByte) {

        return (short)toInteger(lowByte, (byte)highByte);
    }

    public static short toShort(int lowByte, byte highByte) {

        return (short)toInteger((byte)lowByte, highByte);
    }

    /**
     * 以低字在前的方式，将highWord合并到lowWord中得到一个整数。
     */
    public static int toInteger(short lowWord, short highWord) {

        // Same pattern with 16-bit words: low 0x5678 and high 0x1234 give 0x12345678.
        return (toInteger(highWord) << 16) | toInteger(lowWord);
    }

    public static int toInteger(int lowWord, short highWord) {

        return toInteger((short)lowWord, highWord);
    }

    public static int toInteger(short lowWord, int highWord) {

        return toInteger(lowWord, (short)highWord);
    }

    /**
     * 以低字节在前的方式，将四个字节合并得到一个整数。
     */
    public static int toInteger(byte byte1, byte byte2, byte byte3, byte byte4) {

        // byte1 is least significant: 0x78, 0x56, 0x34, 0x12 give 0x12345678.
        return (toInteger(byte4) << 24) | (toInteger(byte3) << 16) | (toInteger(byte2) << 8) | toInteger(byte1);
    }

    public static int toInteger(byte[] bytes, boolean isBigEndian) {

        if (bytes == null) return 0;
        byte[] buf = new byte[4];
        // Shorter arrays are padded with zeros on the high side, e.g. {0x12, 0x34} becomes {0, 0,
        // 0x12, 0x34} for big endian, read as 0x1234, and {0x12, 0x34, 0, 0} for little endian,
        // read as 0x3412.
        DzArrays.copyBytesRange(buf, isBigEndian ? 4 - bytes.length : 0, bytes, 0, bytes.length);
        if (isBigEndian) {
            // buf[3] holds the last input byte, the least significant in big-endian order, so it
            // goes in as byte1.
            return toInteger(buf[3], buf[2], buf[1], buf[0]);

        } else {
            return toInteger(buf[0], buf[1], buf[2], buf[3]);
        }
    }

    /// <summary>
    /// 获取低位字节
    /// </summary>
    public byte lowByte() {

        // For value 0x12345678 this gives 0x78; highByte() gives bits 8..15, 0x56, not the top
        // byte.
        return (byte)(value & 0xFF);
    }

    /// <summary>
    /// 获取高位字节
    /// </summary>
    public byte highByte() {

        return highByte(value);
    }

    /// <summary>
    /// 获取低位字
    /// </summary>
    public short lowWord() {

        return (short)(value & 65535);
    }

    /// <summary>
    /// 获取高位字
    /// </summary>
    public short highWord() {

        return highWord(value);
    }

    /// <summary>
    /// 按索引获取字节，如果index为0表示最高字节
    /// </summary>
    public byte getByte(int index) {

        // Index 0 shifts by 24 for the top byte and index 3 by 0 for the bottom: for 0x12345678,
        // getByte(1) is 0x34.
        return (byte)((value >>> (24 - (index << 3))) & 0xFF);
    }

    public static int parse(String str, int defValue) {

        // defValue is returned whenever parse(Object) gives null, that is for null, blank,
        // malformed or out-of-range text.
        DzInteger i = parse(str);
        return i != null ? i.value : defValue;
    }

    public static int parse(DzString str, int defValue) {

        return (str == null || str.isEmpty()) ? defValue : parse(str.value, defValue);
    }

    /**
     * Any type not listed, such as Long, gives defValue without parsing.
     */
    public static int parse(Object value, int defValue) {

        if (value == null) return defValue;
        if (value instanceof Integer) return (Integer)value;
        if (value instanceof DzInteger) return ((DzInteger)value).value;
        if (value instanceof DzString) return parse(((DzString)value).value, defValue);
        if (value instanceof String) return parse((String)value, defValue);
        return defValue;
    }

    /**
     * 从字符串转换为Integer对象。
     * 支持十进制数，前缀为“0x”的十六进制数，前缀为“0b”的二进制数。前后的空格会被忽略。
     * @param str
     * @return
     */
    public static DzInteger parse(Object str) {

        if (str == null) return null;
        if (str instanceof Integer) return new DzInteger((Integer)str);
        // A copy is returned, so changing the result's value leaves the argument alone.
        if (str instanceof DzInteger) return new DzInteger((DzInteger)str);

        if (str instanceof DzString) str = ((DzString)str).value;
        if (str instanceof String) {
            str = ((String)str).trim();
            if (!TextUtils.isEmpty((String)str)) {
                try {
                    // Prefixes are checked only when something follows them; a bare "0x" reaches
                    // Integer.parseInt, throws, and yields null. Prefixed text is parsed as a long
                    // and cut to int: "0xFFFFFFFF" gives -1, "0b101" gives 5.
                    if (((String)str).length() > 2) {
                        String strPrefix = ((String)str).substring(0, 2);

                        if (strPrefix.compareToIgnoreCase("0x") == 0) {
                            return new DzInteger(Long.parseLong(((String)str).substring(2), 16));

                        } else if (strPrefix.compareToIgnoreCase("0b") == 0) {
                            return new DzInteger(Long.parseLong(((String)str).substring(2), 2));
                        }
                    }
                    // Plain text is decimal only and must fit an int; "2147483648" throws and null
                    // is returned.
                    return new DzInteger(Integer.parseInt((String)str));

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    public static int min(int value, int limit, int defValue, int... values) {

        return compare(value, limit, defValue, true, values);
    }

    public static int max(int value, int limit, int defValue, int... values) {

        return compare(value, limit, defValue, false, values);
    }

    /**
     * Only candidates with value <= v < limit count, and the smallest or largest of them is
     * returned; with none, with value >= limit or with empty values, defValue comes back. min(3,
     * 10, -1, 5, 12, 4) skips 12 and returns 4, max returns 5, and min(3, 10, -1, 1, 20) returns
     * -1.
     */
    public static int compare(int value, int limit, int defValue, boolean isMin, int... values) {

        if (value >= limit) return defValue;
        if (DzArrays.isEmptyInts(values)) return defValue;
        boolean hasDefValue = false;
        for (int v : values) {
            if (v >= value && v < limit) {
                if (!hasDefValue) {
                    defValue = v;
                    hasDefValue = true;
                } else if (isMin) {
                    defValue = Math.min(defValue, v);
                } else {
                    defValue = Math.max(defValue, v);
                }
            }
        }
        return defValue;
    }


    /**
     * Public and mutable; equals and hashCode read it directly, so changing it changes how an
     * instance compares and hashes.
     */
    public int value;

    public DzInteger() {

    }

    public DzInteger(int intValue) {

        value = intValue;
    }

    public DzInteger(long longValue) {

        // Keeps the low 32 bits: 4294967297L becomes 1.
        value = (int)longValue;
    }

    public DzInteger(String str) {

        // Unparsable text gives 0.
        value = parse(str, 0);
    }

    public DzInteger(DzString str) {

        value = parse(str, 0);
    }

    public DzInteger(DzInteger obj) {

        value = obj.value;
    }

    public boolean equals(int other) {

        return value == other;
    }

    public boolean equals(Integer other) {

        return (other != null) && (value == other);
    }

    public boolean equals(String other) {

        // Compares decimal text, so "007" and " 7" do not equal 7 even though parse accepts both.
        return !TextUtils.isEmpty(other) && toString().equals(other);
    }

    public boolean equals(DzString other) {

        return (other != null && !other.isEmpty()) && equals(other.value);
    }

    public boolean equals(DzInteger other) {

        return (other != null) && (value == other.value);
    }

    public boolean equals(Object other) {

        if (other == null) return false;
        if (other instanceof Integer) return equals((Integer)other);
        if (other instanceof DzInteger) return equals((DzInteger)other);
        if (other instanceof DzString) return equals(((DzString)other).value);
        if (other instanceof String) return equals((String)other);
        // Other types fall back to Object identity.
        return super.equals(other);
    }

    public String toString() {

        return toString(value);
    }

    public int hashCode() {

        // Equal to value, matching equals for DzInteger and Integer arguments.
        return value;
    }

    public static byte highByte(int c) {

        return (byte)((c >>> 8) & 0xFF);
    }

    public static byte highByte(short c) {

        // The short is sign-extended when widened, but the mask keeps only bits 8..15, so
        // (short)0x8001 gives 0x80.
        return (byte)((((int)c) >>> 8) & 0xFF);
    }

    public static short highWord(int c) {

        return (short)((c >>> 16) & 65535);
    }

    public static byte lowByte(int c) {

        return (byte)(c & 0xFF);
    }

    public static byte lowByte(short c) {

        return (byte)(c & 0xFF);
    }

    public static short lowWord(int c) {

        return (short)(c & 65535);
    }

}
