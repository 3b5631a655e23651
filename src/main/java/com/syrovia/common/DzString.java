/*
 * Keeps the older static string API as thin forwards to StringUtils, and to DzInteger for padded
 * numbers. A few helpers are computed here: Unicode-aware trimming, comma joining of arrays and
 * iterables, key=value splitting, dotted IPv4 text and MD5 hex digests. An instance is only a
 * mutable holder around the public value field, so toKeyValue can hand results back through
 * DzString arguments. The two shared comparators route through compareTo and compareToIgnoreCase,
 * so they sort exactly as those static methods compare.
 */
package com.syrovia.common;

import android.content.Context;

import java.lang.reflect.Array;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Comparator;

/**
 * The older name of the string helpers in {@link StringUtils} (the static methods hand on to
 * them), and a mutable string holder (used as an out parameter, see
 * {@link #toKeyValue(String, DzString, DzString)}).
 */
public class DzString {

    /** Decides whether a file name is wanted (see DzFile.listFilesNeeded). */
    public interface IsNeeded extends StringUtils.StringFilter {
    }

    // 用户协议、隐私政策的网页地址
    public static final String AgreementUserWebPageUrl = StringUtils.agreementUrl;
    /**
     * The three addresses take their values from StringUtils fields, so both names give the same
     * text.
     */
    public static final String AgreementUserWebPageUrlEn = StringUtils.agreementUrlEn;
    public static final String AgreementPrivacyWebPageUrl = StringUtils.agreementPrivacyUrl;

    /**
     * Stateless, so one shared instance serves every sort; the ordering, including how nulls are
     * placed, comes from compareTo.
     */
    public static final Comparator<String> sComparator = new Comparator<String>() {
        @Override
        public int compare(String lhs, String rhs) {
            return compareTo(lhs, rhs);
        }
    };

    /**
     * Same as sComparator but goes through compareToIgnoreCase.
     */
    public static final Comparator<String> sComparatorIgnoreCase = new Comparator<String>() {
        @Override
        public int compare(String lhs, String rhs) {
            return compareToIgnoreCase(lhs, rhs);
        }
    };

    /**
     * Public and unguarded: toKeyValue writes it directly, and it stays null after the no-argument
     * constructor.
     */
    public String value;

    public DzString() {
    }

    public DzString(String value) {
        this.value = value;
    }

    /**
     * Uses the static isEmpty, so a holder whose value is null is judged the same way as a null
     * string.
     */
    public boolean isEmpty() {
        return isEmpty(value);
    }

    @Override
    public String toString() {
        // Returns the held value itself, so it can return null rather than the text "null".
        return value;
    }

    /* ---------------- 判断 ---------------- */

    public static boolean isEmpty(CharSequence s) {
        return StringUtils.isEmpty(s);
    }

    // 去除前后空白后是否为空
    public static boolean isTrimEmpty(String s) {
        return StringUtils.isBlank(s);
    }

    public static boolean equals(String a, String b) {
        return StringUtils.equalsNullable(a, b);
    }

    /**
     * Gives the same result as equals under a second name.
     */
    public static boolean isEqual(String a, String b) {
        return equals(a, b);
    }

    public static boolean equalsIgnoreCase(String a, String b) {
        return StringUtils.equalsIgnoreCase(a, b);
    }

    public static boolean contains(String s, String sub) {
        return StringUtils.contains(s, sub);
    }

    public static boolean containsIgnoreCase(String s, String sub) {
        return StringUtils.containsIgnoreCase(s, sub);
    }

    public static boolean startsWith(String s, String prefix) {
        return StringUtils.startsWith(s, prefix);
    }

    public static boolean startsWithIgnoreCase(String s, String prefix) {
        return StringUtils.startsWithIgnoreCase(s, prefix);
    }

    public static boolean endsWith(String s, String suffix) {
        return StringUtils.endsWith(s, suffix);
    }

    /**
     * The test is StringUtils.isAsciiLetter, not a general character check.
     */
    public static boolean isChar(char c) {
        return StringUtils.isAsciiLetter(c);
    }

    public static boolean isDigit(char c) {
        return StringUtils.isDigit(c);
    }

    public static boolean isChinese(char c) {
        return StringUtils.isChinese(c);
    }

    public static boolean isMacAddressValid(String address) {
        return StringUtils.isValidMac(address);
    }

    /* ---------------- 比较 ---------------- */

    public static int compareTo(String a, String b) {
        return StringUtils.compareNullable(a, b);
    }

    public static int compareToIgnoreCase(String a, String b) {
        return StringUtils.compareNullableIgnoreCase(a, b);
    }

    public static int compareToVersion(String a, String b) {
        return StringUtils.compareVersions(a, b);
    }

    public static int enhanceCompareTo(String a, String b) {
        return StringUtils.naturalCompare(a, b);
    }

    public static int enhanceCompareTo(String a, String b, boolean asc) {
        return StringUtils.naturalCompareOrder(a, b, asc);
    }

    /* ---------------- 转换 ---------------- */

    // 不区分大小写的键值
    public static String toKey(String s) {
        // toKey and normalize both go through StringUtils.upperKey, so they give the same result
        // for the same input.
        return StringUtils.upperKey(s);
    }

    public static String noNull(String s) {
        return StringUtils.nullToEmpty(s);
    }

    public static String noSpace(String s) {
        return StringUtils.removeWhitespace(s);
    }

    public static String normalize(String s) {
        return StringUtils.upperKey(s);
    }

    public static String toUpperCase(String s) {
        return StringUtils.toUpperCase(s);
    }

    public static String toLowerCase(String s) {
        return StringUtils.toLowerCase(s);
    }

    public static String toString(Object obj) {
        // Null becomes the empty string rather than the text "null" that String.valueOf would
        // give.
        return obj == null ? "" : String.valueOf(obj);
    }

    public static int length(String s) {
        // Null counts as length 0, so callers need no null check before using the length.
        return s == null ? 0 : s.length();
    }

    public static String substring(String s, int begin) {
        return StringUtils.substringFrom(s, begin);
    }

    public static String substring(String s, int begin, int end) {
        return StringUtils.substringRange(s, begin, end);
    }

    public static String right(String s, int count) {
        return StringUtils.lastChars(s, count);
    }

    public static String removeTailIf(String s, String tail) {
        return StringUtils.removeSuffix(s, tail, false);
    }

    public static String trimEnd(String s, char c) {
        return StringUtils.trimTrailing(s, c);
    }

    // 去除前后空白，包括全角空格等 Unicode 空白
    public static String trimInclusiveWhiteSpace(String s) {
        // Null passes through unchanged instead of becoming empty, unlike noNull.
        if (s == null) return null;
        int begin = 0, end = s.length();
        while (begin < end && (Character.isWhitespace(s.charAt(begin)) || Character.isSpaceChar(s.charAt(begin)))) begin++;
        while (end > begin && (Character.isWhitespace(s.charAt(end - 1)) || Character.isSpaceChar(s.charAt(end - 1)))) end--;
        // The second loop stops at begin, so end never passes it and an all-blank input yields the
        // empty string.
        return s.substring(begin, end);
    }

    // 数值以最少 width 位输出，不足前导补零
    public static String getString(int value, int width) {
        return DzInteger.toString(value, width);
    }

    // count 个字符 c 组成的字符串
    public static String getString(char c, int count) {
        return StringUtils.repeatChar(c, count);
    }

    public static String format(int resId, Object... args) {
        return StringUtils.formatString(resId, args);
    }

    public static String format(Context context, int resId, Object... args) {
        return StringUtils.formatString(context, resId, args);
    }

    public static int indexAnyOf(String s, String chars) {
        return StringUtils.indexOfAny(s, chars);
    }

    public static int indexAnyOf(String s, String chars, int from) {
        return StringUtils.indexOfAny(s, chars, from);
    }

    public static int codePointAt(CharSequence s, int index) {
        return Character.codePointAt(s, index);
    }

    // Unicode 字符个数
    public static int charCount(CharSequence s) {
        return StringUtils.codePointLength(s);
    }

    /* ---------------- 拆分与合并 ---------------- */

    // 按 | ; , 、 拆分
    public static String[] split(String s) {
        return StringUtils.splitByDelimiters(s);
    }

    public static String[] split(String s, char separator) {
        return StringUtils.splitByChar(s, separator);
    }

    // 以 separators 中任一字符拆分
    public static String[] split(String s, String separators) {
        return StringUtils.splitByAny(s, separators);
    }

    // 拆分并去除重复项（不区分大小写），保持原顺序
    @SuppressWarnings("unchecked")
    public static ArrayList<String> splitUnique(String s) {
        return StringUtils.splitUnique(s);
    }

    // 用逗号连接数组或集合的各项
    public static String join(Object items) {
        // Three shapes are handled: an Iterable, any array (primitive arrays too, read through
        // java.lang.reflect.Array), or a single object appended through its text. Null gives the
        // empty string.
        StringBuilder sb = new StringBuilder();
        if (items instanceof Iterable) {
            for (Object o : (Iterable<?>) items) {
                // The comma depends on the builder length, so an element with empty text gets no
                // comma before the next one. For example, the list ["", "b"] gives "b"; a null
                // element appends "null".
                if (sb.length() > 0) sb.append(',');
                sb.append(o);
            }
        } else if (items != null && items.getClass().isArray()) {
            for (int i = 0; i < Array.getLength(items); i++) {
                // Arrays use the index instead, so empty elements keep their commas here: {"",
                // "b"} gives ",b".
                if (i > 0) sb.append(',');
                sb.append(Array.get(items, i));
            }
        } else if (items != null) {
            sb.append(items);
        }
        return sb.toString();
    }

    // 拆分 "key=value"，结果写入 key 与 value
    public static boolean toKeyValue(String line, DzString key, DzString value) {
        // A null line, or one without '=', returns false and leaves key and value untouched. Once
        // an '=' is found, both holders must be non-null.
        if (line == null) return false;
        // Only the first '=' splits, so "a=b=c" gives key "a" and value "b=c". Both sides are
        // trimmed, so "=x" gives an empty key.
        int i = line.indexOf('=');
        if (i < 0) return false;
        key.value = line.substring(0, i).trim();
        value.value = line.substring(i + 1).trim();
        return true;
    }

    public static String urlEncode(String s) {
        return StringUtils.urlEncode(s);
    }

    /* ---------------- 地址 ---------------- */

    public static String toIpAddress(int b0, int b1, int b2, int b3) {
        // The four parts are joined as given, with no range check; the byte[] overload masks them
        // first.
        return b0 + "." + b1 + "." + b2 + "." + b3;
    }

    public static String toIpAddress(byte[] address) {
        // Null or fewer than four bytes gives null. Bytes after the fourth are ignored.
        if (address == null || address.length < 4) return null;
        // & 0xff turns signed bytes into 0..255; e.g. a byte of -56 prints as 200.
        return toIpAddress(address[0] & 0xff, address[1] & 0xff, address[2] & 0xff, address[3] & 0xff);
    }

    public static String toMacAddress(byte[] data) {
        // Reads the six bytes starting at index 0.
        return toMacAddress(data, 0);
    }

    // 从 offset 开始的 6 个字节组成的 MAC 地址
    public static String toMacAddress(byte[] data, int offset) {
        return StringUtils.formatMacAt(data, offset);
    }

    /* ---------------- 字节数据 ---------------- */

    public static String createStringWithTailZero(byte[] data) {
        return StringUtils.bytesToString(data);
    }

    public static String createStringWithTailZero(byte[] data, int offset, int end) {
        return createStringWithTailZero(data, offset, end, (String) null);
    }

    // [offset, end) 之间、第一个 0 之前的字节，按 charset（空时为应用的字符集）转为字符串
    public static String createStringWithTailZero(byte[] data, int offset, int end, String charset) {
        // The offset is wrapped in a throwaway IntValue, so any position decodeBytesFrom moves to
        // is not passed back to the caller.
        return StringUtils.decodeBytesFrom(data, new IntValue(offset), end, charset);
    }

    // 同上，从 offset 读到 dataEnd；offset 移到结尾的 0 之后；无法解码时返回 defValue
    public static String createStringWithTailZero(byte[] data, DzInteger offset, int dataEnd, String defValue) {
        // The DzInteger position is copied into an IntValue for decodeBytesFrom, and the moved
        // value is written back afterwards. This lets a caller read consecutive zero-terminated
        // strings from one buffer with the same offset object.
        IntValue from = new IntValue(offset.value);
        String value = StringUtils.decodeBytesFrom(data, from, dataEnd, null);
        offset.value = from.value;
        return value == null ? defValue : value;
    }

    /* ---------------- 摘要 ---------------- */

    // MD5 摘要（小写十六进制）
    public static String md5(String s) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // noNull makes a null input hash as the empty string. UTF-8 fixes the bytes hashed
            // regardless of the device's default charset.
            byte[] digest = md.digest(noNull(s).getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            // Each byte is masked and printed as two hex digits, keeping leading zeros, so the
            // 16-byte MD5 digest always becomes 32 characters.
            for (byte b : digest) sb.append(String.format("%02x", b & 0xff));
            return sb.toString();
        } catch (Exception e) {
            // Any failure returns the empty string instead of throwing, and a real digest is never
            // empty, so callers can test for it.
            return "";
        }
    }

    // 名称的简单加密形式，与 StringUtils.decodeAlphabet 相同的字母表变换
    public static String simpleEncrypt(String s) {
        return StringUtils.decodeAlphabet(s);
    }
}
