package com.syrovia.common;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Static helpers only; every method treats null arrays or collections without throwing, unless
 * noted.
 */
public abstract class DzArrays {

    /**
     * 分隔现式。
     */
    public enum HexSeperator {
        // 没有分隔符。
        None,
        // 空格分隔。
        Space,
        // 逗号+"0x"。
        WithOx
    }

    /**
     * 判断数组是否有效。
     *
     * @param arrObj 数组对象
     * @return 如果数组为null或空，即长度小于等于0，则返回true，否则返回false。
     */
    public static boolean isEmptyArray(Object[] arrObj) {
        return arrObj == null || arrObj.length <= 0;
    }

    /**
     * 判断整数数组是否有效。
     *
     * @param arrInt 整数数组
     * @return 如果数组为null或空，即长度小于等于0，则返回true，否则返回false。
     */
    public static boolean isEmptyInts(int[] arrInt) {
        return arrInt == null || arrInt.length <= 0;
    }

    /**
     * 判断集合是否有效。
     *
     * @param arrObj 集合
     * @return 如果集合为null或是里面没有元素，则返回true，否则返回false。
     */
    public static boolean isEmptyCollection(Collection<?> arrObj) {
        return arrObj == null || arrObj.isEmpty();
    }

    /**
     * 判断Map是否有效。
     *
     * @param arrObj 集合
     * @return 如果Map为null或是里面没有元素，则返回true，否则返回false。
     */
    public static boolean isEmptyMap(Map<?, ?> arrObj) {
        return arrObj == null || arrObj.isEmpty();
    }

    /**
     * 获取数组的长度。如果数组对象为null，返回0。
     *
     * @param arrObj      数组对象
     * @return 数组对象中元素的个数
     */
    public static int lengthOf(Object[] arrObj) {
        if (arrObj == null) {
            return 0;
        }

        return arrObj.length;
    }

    /**
     * 获取集合长度。如果集合对象为null，返回0。
     *
     * @param arrObj 可能为null的集合
     * @return 集合长度
     */
    public static int sizeOf(Collection<?> arrObj) {
        if (arrObj == null) {
            return 0;
        }

        return arrObj.size();
    }

    /**
     * 返回集合的第一个元素，如果数组为null或空，返回null。
     */
    public static <T> T firstOrNull(Iterable<T> list) {
        if (list == null) {
            return null;
        }

        Iterator<T> ii = list.iterator();
        if (ii.hasNext()) {
            return ii.next();
        }

        return null;
    }

    /**
     * 将byte数组arrBits从start位置开始到末尾的数据都设为clrValue。
     * 如果arrBits为空，或长度小于等于0，则直接返回。
     *
     * @param arrBits  byte数组对象,可能为null
     * @param start    开始位置
     * @param clrValue 填充的值
     */
    public static void fillBytes(byte[] arrBits, int start, byte clrValue) {
        if (arrBits != null && arrBits.length > 0) {
            // The end is always the array length; start past the end makes the range empty and
            // nothing is written.
            fillBytesRange(arrBits, start, arrBits.length, clrValue);
        }
    }

    /**
     * 将[from, to)位置的所有byte数据设为clrValue。
     *
     * @param arrBits byte数组对象
     * @param from    开始位置
     * @param to      结束位置
     * @param clrValue 填充的值
     */
    public static void fillBytesRange(byte[] arrBits, int from, int to, byte clrValue) {
        // No bounds or null checks: from must be at least 0 and to at most the length, or an index
        // exception is thrown.
        while (from < to) {
            arrBits[from++] = clrValue;
        }
    }

    /**
     * 截取一段byte数组数据。
     *
     * @param arrObj 数组对象
     * @param from   开始截取的位置
     * @param to     结束截取的位置，不包括to这个下标的对象
     * @return 如果arrObj为null，或者from或to小于0，或者from不小于to，或者from超出数组长度，则返回null，
     * 否则返回arrObj[from, to)间的对象数组
     */
    public static byte[] copyOfRangeBytes(byte[] arrObj, int from, int to) {
        // A to beyond the length is clipped rather than rejected, e.g. length 4, from 1, to 10
        // gives 3 bytes.
        if (arrObj == null ||
            from < 0 || to < 0 ||
            from >= to || from >= arrObj.length) {
            // 请求截取的范围为空，返回null。
            return null;
        }

        // 重新计算一下有效的范围。
        int end = to > arrObj.length ? arrObj.length
                        : to;

        byte[] rst = new byte[end - from];
        copyBytesRange(rst, 0, arrObj, from, end);
        return rst;
    }

    /**
     * 复制一段byte数组数据。
     *
     * @param dstObj    目标数组对象
     * @param dstPos    开始复制的目标位置
     * @param srcObj         源数组对象
     * @param srcStart　源数组的起始位置
     * @param srcEnd　源数组中待复制元素后面一个元素的位置
     */
    public static void copyBytesRange(byte[] dstObj, int dstPos, byte[] srcObj, int srcStart, int srcEnd) {
        // Same array and same position would copy each element onto itself, so it is skipped.
        if (dstObj == srcObj && dstPos == srcStart) {
            return;
        }

        // When the destination starts later in the same array, copying forward would overwrite
        // source elements before they are read; copying backward avoids that. Example: [a,b,c,_]
        // copying 0..3 to 1 gives [a,a,b,c].
        if (dstObj == srcObj && dstPos > srcStart) {
            // 源地址和目标地址重叠，且目标地址在源地址后面，从后面往前面复制。
            int j = dstPos + (srcEnd - srcStart - 1);
            for (int i = srcEnd - 1; i >= srcStart; i--, j--) {
                dstObj[j] = srcObj[i];
            }
        } else {
            for (int i = srcStart; i < srcEnd; i++, dstPos++) {
                dstObj[dstPos] = srcObj[i];
            }
        }
    }

    /**
     * 复制一段int数组数据到目标中。
     *
     * @param dstObj    目标数组对象
     * @param dstPos    开始复制的目标位置
     * @param srcObj         源数组对象
     * @param srcStart　源数组的起始位置
     * @param srcEnd　源数组中待复制元素后面一个元素的位置
     */
    public static void copyIntsRange(int[] dstObj, int dstPos, int[] srcObj, int srcStart, int srcEnd) {
        if (dstObj == srcObj && dstPos == srcStart) {
            return;
        }

        if (dstObj == srcObj && dstPos > srcStart) {
            // 源地址和目标地址重叠，且目标地址在源地址后面，从后面往前面复制。
            int j = dstPos + (srcEnd - srcStart - 1);
            for (int i = srcEnd - 1; i >= srcStart; i--, j--) {
                dstObj[j] = srcObj[i];
            }
        } else {
            for (int i = srcStart; i < srcEnd; i++, dstPos++) {
                dstObj[dstPos] = srcObj[i];
            }
        }
    }

    /**
     * 复制整个byte数组数据。
     *
     * @param dstObj 目标数组对象
     * @param dstPos 开始复制的目标位置
     * @param srcObj      源数组对象
     */
    public static void copyBytes(byte[] dstObj, int dstPos, byte[] srcObj) {
        // An empty or null source does nothing and dstObj is not touched, so a null destination is
        // allowed here.
        if (srcObj != null && srcObj.length > 0) {
            copyBytesRange(dstObj, dstPos, srcObj, 0, srcObj.length);
        }
    }

    /**
     * 复制整个Object数组数据。
     *
     * @param dstObj    目标数组对象
     * @param dstPos    开始复制的目标位置
     * @param srcObj         源数组对象
     */
    public static void copyObjects(Object[] dstObj, int dstPos, Object[] srcObj) {
        if (srcObj != null && srcObj.length > 0) {
            copyObjectsRange(dstObj, dstPos, srcObj, 0, srcObj.length);
        }
    }

    /**
     * 复制一段Object数组数据。
     *
     * @param dstObj    目标数组对象
     * @param dstPos    开始复制的目标位置
     * @param srcObj         源数组对象
     * @param srcStart　源数组的起始位置
     * @param srcEnd　源数组中待复制元素后面一个元素的位置
     */
    public static void copyObjectsRange(Object[] dstObj, int dstPos, Object[] srcObj, int srcStart, int srcEnd) {
        if (dstObj == srcObj && dstPos == srcStart) {
            return;
        }

        if (dstObj == srcObj && dstPos > srcStart) {
            // 源地址和目标地址重叠，且目标地址在源地址后面，从后面往前面复制。
            int j = dstPos + (srcEnd - srcStart - 1);
            for (int i = srcEnd - 1; i >= srcStart; i--, j--) {
                dstObj[j] = srcObj[i];
            }
        } else {
            for (int i = srcStart; i < srcEnd; i++, dstPos++) {
                dstObj[dstPos] = srcObj[i];
            }
        }
    }

    /**
     * 截取一段int数组数据。
     *
     * @param arrObj 数组对象
     * @param from   开始截取的位置
     * @param to     结束截取的位置，不包括to这个下标的对象
     * @return 如果arrObj为null，或者from或to小于0，或者from不小于to，或者from超出数组长度，则返回null，
     * 否则返回arrObj[from, to)间的对象数组
     */
    public static int[] copyOfRangeInts(int[] arrObj, int from, int to) {
        if (arrObj == null ||
            from < 0 ||
            to < 0 ||
            from >= to ||
            from >= arrObj.length) {
            // 请求截取的范围为空，返回null。
            return null;
        }

        // 重新计算一下有效的范围。
        int end = to > arrObj.length ? arrObj.length
                                     : to;

        int[] rst = new int[end - from];
        copyIntsRange(rst, 0, arrObj, from, end);
        return rst;
    }

    /**
     * 判断两个数组是否相等。
     *
     * @param p1 要比较的数组1。
     * @param p2 要比较的数组2。
     * @return 两者都为null，或长度和每个byte元素的值都相等，则返回true，否则返回false。
     */
    public static boolean equalsBytes(final byte[] p1, final byte[] p2) {
        if (p1 == null) {
            return p2 == null;
        }

        if (p2 == null) {
            return false;
        }

        if (p1.length != p2.length) {
            return false;
        }

        for (int i = 0, size = p1.length; i < size; i++) {
            if (p1[i] != p2[i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * 判断两个数组在[start, end)范围内是否相等。
     *
     * @param p1 要比较的数组1。
     * @param p2 要比较的数组2。
     * @param start 开始比较的位置
     * @param end 结束比较的位置（不包括end）
     * @return 范围有效且范围内byte元素的值都相等，则返回true，否则返回false。
     */
    public static boolean equalsBytesRange(final byte[] p1, final byte[] p2, int start, int end) {
        // p1 and p2 must not be null; an empty or reversed range compares as not equal rather than
        // equal.
        if ((start < 0) || (start >= end) || (end > p1.length) || (end > p2.length)) {
            return false;
        }

        for (int i = start; i < end; i++) {
            if (p1[i] != p2[i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * 判断两个数组是否相等。
     *
     * @param p1 要比较的数组1。
     * @param p2 要比较的数组2。
     * @return 两者都为null，或长度和每个int元素的值都相等，则返回true，否则返回false。
     */
    public static boolean equalsInts(final int[] p1, final int[] p2) {
        if (p1 == null) {
            return p2 == null;
        }

        if (p2 == null) {
            return false;
        }

        if (p1.length != p2.length) {
            return false;
        }

        for (int i = 0, size = p1.length; i < size; i++) {
            if (p1[i] != p2[i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * 判断数组中是否是整数value。
     *
     * @param arrInt 整数数组
     * @param value 要判断的值
     * @return 如果数组中的某个值等于value则返回true，否则返回false。
     */
    public static boolean containsInt(int[] arrInt, int value) {
        if (arrInt == null) {
            return false;
        }

        for (int p : arrInt) {
            if (p == value) {
                return true;
            }
        }

        return false;
    }

    /**
     * 判断数组中是否包含字符串value。
     *
     * @param arrStr 字符串数组
     * @param value  要判断的值
     * @return 如果数组中的某个值等于value，则返回true，否则返回false。
     */
    public static boolean containsString(String[] arrStr, String value) {
        // A null value can still match a null entry if StringUtils.isEqual treats two nulls as
        // equal; an empty array always gives false.
        if (isEmptyArray(arrStr)) {
            return false;
        }

        for (String p : arrStr) {
            if (StringUtils.equalsNullable(p, value)) {
                return true;
            }
        }

        return false;
    }

    /**
     * 将字节数组里[start, end)范围的数据转换为16进制字符串。
     *
     * @param arrInt     要转换的byte数组对象
     * @param start    开始位置
     * @param end      结束位置
     * @return 16进制字符串
     */
    public static String toHexString(byte[] arrInt, int start, int end) {
        if (arrInt == null) {
            return null;
        }

        // This overload always uses the ", 0x" style; a negative end means up to the array end.
        return toHexStringSeparated(arrInt, start, end, HexSeperator.WithOx);
    }

    /**
     * 将字节数组里所有数据转换为16进制字符串。
     *
     * @param arrInt     要转换的byte数组对象
     * @return 16进制字符串
     */
    public static String toHexStringAll(byte[] arrInt, HexSeperator separator) {
        if (arrInt == null) {
            return null;
        }

        return toHexStringSeparated(arrInt, 0, arrInt.length, separator);
    }

    /**
     * 将字节数组里数据转换为16进制字符串。
     *
     * @param arrInt   要转换的byte数组对象
     * @param start    开始位置
     * @param end      结束位置，小于0表示到数组末尾
     * @param separator 分隔方式
     * @return 16进制字符串
     */
    public static String toHexStringSeparated(byte[] arrInt, int start, int end, HexSeperator separator) {
        if (arrInt == null) {
            return null;
        }

        // A negative end stands for the whole tail, e.g. start 2 with end -1 on 5 bytes covers
        // bytes 2 to 4.
        if (end < 0) {
            end = arrInt.length;
        }

        String rst = "";
        int index = start;
        // An empty range gives "" without the 0x prefix; a start past the end of the array is not
        // checked and throws.
        if (index >= end) {
            return rst;
        }

        // The first byte gets the prefix with no separator, e.g. two bytes with WithOx produce
        // "0x?? , 0x??" shape: "0xAB, 0xCD".
        rst = separator == HexSeperator.WithOx ? "0x" : "";
        rst += IntValue.toHex(arrInt[index++]);
        while (index < end) {
            switch (separator) {
            case None:
                break;
            case Space:
                rst += " ";
                break;
            case WithOx:
            default:
                rst += ", 0x";
                break;
            }

            rst += IntValue.toHex(arrInt[index++]);
        }
        return rst;
    }

    /**
     * 将一个模糊的Map类型的对象转换为有具体类型的Map对象。
     * 转换某个元素失败时，停止转换并返回已转换的部分。
     *
     * @param map 模糊类型
     * @param keyCls 键的具体类型
     * @param valueCls 值的具体类型
     * @return 具体类型的Map；如果map不是Map类型，返回null
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static<K, V> Map<K, V> castMap(Object map, Class<K> keyCls, Class<V> valueCls) {
        Map<K, V> rst = new HashMap<K, V>();
        if (map instanceof Map) {
            for (Object key : ((Map)map).keySet()) {
                try {
                    rst.put(keyCls.cast(key),
                            valueCls.cast(((Map)map).get(key)));
                } catch (Exception ignored) {
                    break;
                }
            }
            return rst;
        }
        // Null signals a non-Map input, including null, while a Map input always gives a non-null
        // map.
        return null;
    }

    /* 同一操作在调用方使用的其它名称 */

    // 设置数组中一个元素的值
    public static void set(byte[] arrBytes, int index, byte value) {
        arrBytes[index] = value;
    }
}
