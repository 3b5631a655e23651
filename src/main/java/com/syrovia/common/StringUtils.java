/*
 * Collects static string helpers, many of which accept null and empty input. They cover emptiness
 * and pattern checks, joining and splitting, prefix and suffix handling, natural and version
 * ordering, MAC formatting, and decoding of zero-terminated bytes. Class initialization reads
 * several configuration strings through DzConfig and passes each one through decodeAlphabet, so
 * those final constants are fixed once the class loads. The four comparators delegate to
 * compareNullable or compareNullableIgnoreCase, and naturalCompare uses the two collators.
 * splitUnique combines splitByDelimiters, trimming and upperKey.
 */
package com.syrovia.common;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Pattern;

public abstract class StringUtils {

    public interface StringFilter {
        boolean isNeeded(String s);
    }

    /**
     * Each configured value defaults to an empty string, which decodeAlphabet returns unchanged.
     * Non-empty values are mapped character by character when the class loads.
     */
    public static final String supportVerificationCode = decodeAlphabet(DzConfig.getStringOr(DzCommonStrings.DzCommmon_text_for_support_verification_code, ""));
    public static final String aboutUsUrl = decodeAlphabet(DzConfig.getStringOr(DzCommonStrings.about_us_web_page_url, ""));
    public static final String contactUsUrl = decodeAlphabet(DzConfig.getStringOr(DzCommonStrings.contact_us_web_page_url, ""));
    public static final String agreementUrl = decodeAlphabet(DzConfig.getStringOr(DzCommonStrings.agreement_web_page_url, ""));
    public static final String agreementRegisterUrl = decodeAlphabet(DzConfig.getStringOr(DzCommonStrings.agreement_register_web_page_url, ""));
    public static final String agreementUrlEn = decodeAlphabet(DzConfig.getStringOr(DzCommonStrings.agreement_web_page_url_en, ""));
    public static final String agreementPrivacyUrl = decodeAlphabet(DzConfig.getStringOr(DzCommonStrings.agreement_web_privacy_page_url, ""));
    public static final DzLogger log = DzLogger.getLogger("DzCommon");

    /**
     * Used only by naturalCompare, for a differing pair of Chinese characters or a differing pair
     * of ASCII letters.
     */
    private static final Collator chineseCollator = Collator.getInstance(Locale.CHINESE);
    private static final Collator englishCollator = Collator.getInstance(Locale.ENGLISH);

    /**
     * Both arguments are cast to String, so other element types throw ClassCastException. Null
     * sorts before any string.
     */
    public static Comparator ascendingComparator = new Comparator() {
        @Override
        public int compare(Object lhs, Object rhs) {
            return compareValues((String) lhs, (String) rhs);
        }

        private int compareValues(String ls, String rs) {
            return compareNullable(ls, rs);
        }
    };
    /**
     * Swaps the arguments, so the order is reversed and null sorts after any string.
     */
    public static Comparator descendingComparator = new Comparator() {
        @Override
        public int compare(Object lhs, Object rhs) {
            return compareValues((String) lhs, (String) rhs);
        }

        private int compareValues(String ls, String rs) {
            return compareNullable(rs, ls);
        }
    };
    public static Comparator ascendingIgnoreCaseComparator = new Comparator() {
        @Override
        public int compare(Object lhs, Object rhs) {
            return compareValues((String) lhs, (String) rhs);
        }

        private int compareValues(String ls, String rs) {
            return compareNullableIgnoreCase(ls, rs);
        }
    };
    public static Comparator descendingIgnoreCaseComparator = new Comparator() {
        @Override
        public int compare(Object lhs, Object rhs) {
            return compareValues((String) lhs, (String) rhs);
        }

        private int compareValues(String ls, String rs) {
            return compareNullableIgnoreCase(rs, ls);
        }
    };

    /**
     * Null and zero-length count as empty; a string of spaces does not (see isBlank).
     */
    public static boolean isEmpty(CharSequence s) {
        return TextUtils.isEmpty(s) || s.length() <= 0;
    }

    public static boolean isHttpUrl(String url) {
        if (isEmpty(url)) {
            return false;
        }
        return Pattern.compile("^([hH][tT]{2}[pP]://|[hH][tT]{2}[pP][sS]://).*$").matcher(url).matches();
    }

    public static boolean isValidMac(String mac) {
        return !isEmpty(mac) && !mac.equalsIgnoreCase("00:00:00:00:00:00");
    }

    /**
     * 判断一个字符串是否为空字符串或为空格字符串
     */
    public static boolean isBlank(String s) {
        return isEmpty(s) || s.trim().length() <= 0;
    }

    public static boolean hasUriHost(String url) {
        try {
            // Any parse failure gives false. A string without a scheme, such as "host/path", has
            // no authority part and so no host.
            return !isEmpty(Uri.parse(url).getHost());
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * Puts sep before every element and then strips the first sep, so a null element becomes an
     * empty slot. For example, "," over [a, null, b] gives "a,,b", and an empty collection gives
     * "".
     */
    public static String joinObjects(String sep, Iterable coll) {
        if (coll == null) {
            return null;
        }

        String s = "";
        for (Object o : coll) {
            s = s + sep + (o == null ? "" : o.toString());
        }

        if (isEmpty(s)) {
            return "";
        } else {
            return s.substring(sep.length());
        }
    }

    /**
     * Uses the same prefix-then-strip scheme: [1, 2, 3] with ";" gives "1;2;3", and an empty array
     * gives "".
     */
    public static String joinInts(String sep, int[] ints) {
        if (ints == null) {
            return null;
        }

        String s = "";
        for (int i : ints) {
            s = s + sep + Integer.valueOf(i).toString();
        }

        if (isEmpty(s)) {
            return "";
        } else {
            return s.substring(sep.length());
        }
    }

    public static String joinIntsWithSemicolon(int[] ints) {
        return joinInts(";", ints);
    }

    /**
     * Unlike joinObjects, this skips null and empty chunks, so "-" over [a, "", b] gives "a-b". A
     * null sep joins the chunks with nothing between them.
     */
    public static String joinStrings(String sep, String[] chunks) {
        if (chunks == null) {
            return null;
        }

        if (sep == null) {
            sep = "";
        }

        String s = "";
        for (String o : chunks) {
            if (!isEmpty(o)) {
                s = s + sep + o;
            }
        }

        if (isEmpty(s)) {
            return "";
        } else {
            return s.substring(sep.length());
        }
    }

    public static boolean matchesRegex(String content, String regex) {
        // String.matches requires the whole content to match. Null on either side gives false.
        return content != null && regex != null && content.matches(regex);
    }

    /**
     * 将null字符串对象转为""。
     * 即改造掉null，避免用null的对象引用
     *
     * @param source 原始字符
     */
    public static String nullToEmpty(String source) {
        return source == null ? "" : source;
    }

    /**
     * 去除各种空格
     */
    public static String removeWhitespace(String s) {
        // Removes only space, tab, CR, LF and the ideographic space U+3000; other Unicode spaces
        // stay. Null or empty input is returned as it is.
        return isEmpty(s) ? s : s.replace(" ", "").replace("\t", "").replace("\r", "").replace("\n", "").replace("\u3000", "");
    }

    public static String removeSuffixIgnoreCase(String str, String suffix) {
        return removeSuffix(str, suffix, true);
    }

    /**
     * p is where the candidate suffix starts. With ignoreCase the tail is compared
     * case-insensitively, so "Photo.JPG" minus ".jpg" gives p = 5 and returns "Photo". An empty
     * str or suffix leaves str unchanged.
     */
    public static String removeSuffix(String str, String suffix, boolean ignoreCase) {
        if (!isEmpty(str) && !isEmpty(suffix)) {
            // 如果suffix比str还长，说明不匹配，则不处理
            if (str.length() < suffix.length()) {
                return str;
            }
            int p = str.length() - suffix.length();
            boolean eq = ignoreCase ? (str.substring(p).compareToIgnoreCase(suffix) == 0) : str.endsWith(suffix);
            if (eq) {
                return str.substring(0, p);
            }
            return str;
        }
        return str;
    }

    /**
     * A null string or a negative count gives null, and a count of zero gives "". A count at least
     * as long as the string gives the whole string, and "abcdef" with 2 gives "ef".
     */
    public static String lastChars(String str, int charsCount) {
        if (str == null || charsCount < 0) {
            return null;
        }

        if (charsCount <= 0) {
            return "";
        }

        if (charsCount >= str.length()) {
            return str;
        }

        return str.substring(str.length() - charsCount);
    }

    /**
     * Holds 64 characters, one for each index that alphabetIndex can return.
     */
    protected static final String alphabet = "BgZvPNjyXiH0fJGoEAuDkxR5U4bMrhOsa8_2WQznmC1T96KqedFwlSV$I3pL7cYt";

    protected static int[] cachedInts = null;

    /**
     * Each character in 0-9, A-Z, a-z, '_' or '$' is replaced by the alphabet character at its
     * alphabetIndex. All other characters are copied as they are, so the length never changes.
     */
    public static String decodeAlphabet(String s) {
        if (isEmpty(s)) {
            return s;
        }

        StringBuilder builder = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); ++i) {
            char ch = s.charAt(i);
            int ai = alphabetIndex(ch);
            if (ai >= 0) {
                ch = alphabet.charAt(ai);
            }
            builder.append(ch);
        }
        return builder.toString();
    }

    /**
     * Digits map to 0-9, upper-case letters to 10-35, lower-case letters to 36-61, '_' to 62 and
     * '$' to 63. For example, 'c' gives 2 + 36 = 38, and any other character gives -1.
     */
    protected static int alphabetIndex(char ch) {
        if (ch >= '0' && ch <= '9') {
            return ch - '0';
        }
        if (ch >= 'A' && ch <= 'Z') {
            return ch - 'A' + 10;
        }
        if (ch >= 'a' && ch <= 'z') {
            return ch - 'a' + 10 + 26;
        }
        if (ch == '_') {
            return 62;
        }
        if (ch == '$') {
            return 63;
        }
        return -1;
    }

    public static String[] splitByDelimiters(String str) {
        // The delimiter string holds an escaped pipe. Once splitByAny builds the character class,
        // the split happens on '|', ';', ',' and '、'.
        return str == null ? null : splitByAny(str, "\\|;,、");
    }

    /**
     * 可安全地单字符使用分隔符的方法
     *
     * @param delim 单个字符的分隔符
     */
    public static String[] splitByChar(String str, char delim) {
        // Wrapping delim in brackets makes a character such as '.' or '|' match literally. As with
        // String.split, trailing empty strings are dropped.
        return str == null ? null : str.split("[" + delim + "]");
    }

    /**
     * 可安全地多字符使用分隔符的方法
     */
    public static String[] splitByAny(String str, CharSequence delims) {
        if (str == null) {
            return null;
        }

        if (StringUtils.isEmpty(delims)) {
            return new String[]{str.toString()};
        }

        // Joins the delimiter characters with '|' and drops the first one, so ";," becomes the
        // class "[;|,]". An empty delimiter set instead returns the whole string as one element.
        String sDelims = "";
        for (int i = 0; i < delims.length(); ++i) {
            sDelims = sDelims + "|" + delims.charAt(i);
        }

        return str.split("[" + sDelims.substring(1) + "]");
    }

    /**
     * Never returns null. Pieces are trimmed and empty ones skipped, and duplicates found through
     * upperKey keep the first spelling and order. For example, "Tom, tom;Ann" gives [Tom, Ann].
     */
    public static ArrayList splitUnique(String names) {
        ArrayList result = new ArrayList();
        if (names == null) {
            return result;
        }

        String[] splitNames = splitByDelimiters(names);
        if (splitNames == null || splitNames.length <= 0) {
            return result;
        }

        HashMap map = new HashMap();
        for (String name : splitNames) {
            name = name.trim();
            if (isEmpty(name)) {
                continue;
            }
            String key = upperKey(name);
            if (!map.containsKey(key)) {
                map.put(key, name);
                result.add(name);
            }
        }
        return result;
    }

    public static boolean startsWith(String str, String startsWith) {
        return str != null && startsWith != null && str.startsWith(startsWith);
    }

    public static boolean startsWithIgnoreCase(String str, String startsWith) {
        if (str == null || startsWith == null) {
            return false;
        }
        int sL = startsWith.length();
        if (str.length() < sL) {
            return false;
        }
        // The length check comes first, and regionMatches then compares the prefix ignoring case.
        return str.regionMatches(true, 0, startsWith, 0, sL);
    }

    /**
     * Null or empty input is returned as it is, and a position at or past the end gives "". pos
     * must not be negative.
     */
    public static String substringFrom(String str, int pos) {
        if (isEmpty(str)) {
            return str;
        }

        if (pos >= str.length()) {
            return "";
        }

        return str.substring(pos);
    }

    /**
     * An endIndex that is negative or at least the length means up to the end. For example,
     * "abcdef" with 2, -1 gives "cdef", and with 2, 4 gives "cd".
     */
    public static String substringRange(String str, int beginIndex, int endIndex) {
        if (isEmpty(str)) {
            return str;
        }

        if (beginIndex >= str.length()) {
            return "";
        }

        if (endIndex >= 0 && endIndex < str.length()) {
            return str.substring(beginIndex, endIndex);
        }

        return str.substring(beginIndex);
    }

    /**
     * Relies on lhs.equals, so a String and a StringBuilder holding the same text are not equal.
     */
    public static boolean equalsNullable(CharSequence lhs, CharSequence rhs) {
        if (lhs == null) {
            return rhs == null;
        }
        return lhs == rhs || lhs.equals(rhs);
    }

    /**
     * Null equals only null. Otherwise, equality per ObjectUtils.isEqual or equality ignoring case
     * is enough.
     */
    public static boolean equalsLoose(String lhs, String rhs) {
        if (lhs == null) {
            return rhs == null;
        }
        return ObjectUtils.isEqual(lhs, rhs) || lhs.equalsIgnoreCase(rhs);
    }

    public static String formatString(int resId, Object... args) {
        return formatString(DzApplication.getContext(), resId, args);
    }

    /**
     * Any failure, such as a missing resource or bad format arguments, is logged and returned as
     * "".
     */
    public static String formatString(Context context, int resId, Object... args) {
        try {
            return String.format(context.getResources().getString(resId), args);
        } catch (Throwable e) {
            log.errorFormat("", "DzString.format(.., %d, ..) failed for %s", resId, e.toString());
            return "";
        }
    }

    public static String repeatChar(char ch, int count) {
        if (count <= 0) {
            return "";
        }
        StringBuilder builder = new StringBuilder(count);
        for (int i = 0; i < count; ++i) {
            builder.append(ch);
        }
        return builder.toString();
    }

    /**
     * Left-pads with zeros up to size, so 7 with size 3 gives "007". A number that is already that
     * long is returned unchanged.
     */
    public static String padNumber(int n, int size) {
        String s = Integer.toString(n);
        if (s.length() >= size) {
            return s;
        }

        return repeatChar('0', size - s.length()) + s;
    }

    public static int indexOfAny(String str, String any) {
        return indexOfAny(str, any, 0);
    }

    /**
     * Returns the smallest index at which any character of any occurs, and treats a negative
     * fromIndex as 0. For example, "a,b;c" with ";," gives 1.
     */
    public static int indexOfAny(String str, String any, int fromIndex) {
        if (isEmpty(str) || isEmpty(any)) {
            return -1;
        }
        if (fromIndex < 0) {
            fromIndex = 0;
        }
        int i = -1;
        for (int j = 0, c = any.length(); j < c; ++j) {
            int p = str.indexOf(any.charAt(j), fromIndex);
            if (p >= 0 && (i < 0 || i > p)) {
                i = p;
            }
        }
        return i;
    }

    public static boolean isAsciiLetter(char ch) {
        return (ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z');
    }

    /**
     * Counts only the basic CJK block, its Extension A and the compatibility block. A single char
     * cannot hold a supplementary-plane ideograph.
     */
    public static boolean isChinese(char ch) {
        Character.UnicodeBlock unicodeBlock = Character.UnicodeBlock.of(ch);
        return unicodeBlock == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                || unicodeBlock == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
                || unicodeBlock == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A;
    }

    public static boolean isDigit(char ch) {
        return ch >= '0' && ch <= '9';
    }

    /**
     * 中文，低优先
     * 英文字母，中优先
     * 数字，最优先
     */
    public static int naturalCompare(String fs1, String fs2) {
        // Null sorts before any string. Runs of digits are compared as numbers, so "file2" comes
        // before "file10". A differing pair of Chinese characters or of ASCII letters goes to the
        // matching collator, and any other pair goes to the raw char difference.
        if (fs1 == null || fs2 == null) {
            if (fs1 == null && fs2 == null) {
                return 0;
            } else {
                if (fs1 != null) {
                    return 1;
                } else {
                    return -1;
                }
            }
        }
        char[] chars1 = fs1.toCharArray();
        char[] chars2 = fs2.toCharArray();
        int iChars1 = 0;
        int iChars2 = 0;
        while (iChars1 < chars1.length && iChars2 < chars2.length) {
            if (isDigit(chars1[iChars1]) && isDigit(chars2[iChars2])) {
                StringBuilder s1 = new StringBuilder();
                StringBuilder s2 = new StringBuilder();
                while (iChars1 < chars1.length && isDigit(chars1[iChars1])) {
                    s1.append(chars1[iChars1]);
                    iChars1++;
                }
                while (iChars2 < chars2.length && isDigit(chars2[iChars2])) {
                    s2.append(chars2[iChars2]);
                    iChars2++;
                }
                double n1 = Double.parseDouble(s1.toString());
                double n2 = Double.parseDouble(s2.toString());
                if (n1 == n2) {
                    continue;
                } else if (n1 > n2) {
                    return 1;
                } else {
                    return -1;
                }
            } else {
                if (chars1[iChars1] != chars2[iChars2]) {
                    if (isChinese(chars1[iChars1]) && isChinese(chars2[iChars2])) {
                        return chineseCollator.compare(String.valueOf(chars1[iChars1]), String.valueOf(chars2[iChars2]));
                    } else if (isAsciiLetter(chars1[iChars1]) && isAsciiLetter(chars2[iChars2])) {
                        return englishCollator.compare(String.valueOf(chars1[iChars1]), String.valueOf(chars2[iChars2]));
                    } else {
                        return chars1[iChars1] - chars2[iChars2];
                    }
                }
                iChars1++;
                iChars2++;
            }
        }
        // Reached once either string is used up, after equal number runs have been skipped. It
        // compares total lengths, so "a01" against "a1" gives 1.
        if (chars1.length == chars2.length) {
            return 0;
        } else if (chars1.length > chars2.length) {
            return 1;
        } else {
            return -1;
        }
    }

    /**
     * Normalizes the result to -1, 0 or 1 and flips it when isAsc is false.
     */
    public static int naturalCompareOrder(String fs1, String fs2, boolean isAsc) {
        int v = naturalCompare(fs1, fs2);
        return isAsc ? Integer.compare(v, 0) : Integer.compare(0, v);
    }

    public static int compareNullable(String lhs, String rhs) {
        if (lhs == null) {
            return rhs == null ? 0 : -1;
        }
        return rhs == null ? 1 : lhs.compareTo(rhs);
    }

    public static int compareNullableIgnoreCase(String lhs, String rhs) {
        if (lhs == null) {
            return rhs == null ? 0 : -1;
        }
        return rhs == null ? 1 : lhs.compareToIgnoreCase(rhs);
    }

    public static String formatMac(byte b1, byte b2, byte b3, byte b4, byte b5, byte b6) {
        return formatMacAddress(IntValue.unsignedByteValue(b1), IntValue.unsignedByteValue(b2), IntValue.unsignedByteValue(b3), IntValue.unsignedByteValue(b4), IntValue.unsignedByteValue(b5),
                IntValue.unsignedByteValue(b6));
    }

    /**
     * Needs six bytes starting at pos. A null buffer or an out-of-range pos gives null.
     */
    public static String formatMacAt(byte[] buff, int pos) {
        if (buff == null || pos < 0 || (pos + 6) > buff.length) {
            return null;
        }
        return formatMac(buff[pos], buff[pos + 1], buff[pos + 2], buff[pos + 3], buff[pos + 4], buff[pos + 5]);
    }

    /**
     * Prints each value as two upper-case hex digits, so 10 and 255 become "0A" and "FF".
     */
    public static String formatMacAddress(int b1, int b2, int b3, int b4, int b5, int b6) {
        return String.format("%02X:%02X:%02X:%02X:%02X:%02X", b1, b2, b3, b4, b5, b6);
    }

    /**
     * Only the sign of the result carries the order. An empty value sorts first, and strings that
     * are equal ignoring case give 0.
     */
    public static int compareVersions(String v1, String v2) {
        boolean isEmptyV1 = isEmpty(v1);
        if (isEmptyV1) {
            return isEmpty(v2) ? 0 : -1;
        } else if (isEmpty(v2)) {
            return 1;
        }

        int v = v1.compareToIgnoreCase(v2);
        if (v == 0) {
            return 0;
        }

        String vH1 = null;
        String vD1 = null;
        String vH2 = null;
        String vD2 = null;

        int firstSeparator1 = v1.indexOf('.');
        int subSeparator1 = firstSeparator1 < 0 ? -1 : v1.indexOf('.', firstSeparator1 + 1);
        int firstSeparator2 = v2.indexOf('.');
        int subSeparator2 = firstSeparator2 < 0 ? -1 : v2.indexOf('.', firstSeparator2 + 1);

        // With two dots, the head is the text up to the second dot and the tail is the rest. One
        // dot before index 4 makes the whole string a head; otherwise, including when there is no
        // dot, the whole string is a tail.
        if (subSeparator1 >= 0) {
            vH1 = v1.substring(0, subSeparator1).trim();
            vD1 = v1.substring(subSeparator1 + 1).trim();
        } else if (firstSeparator1 >= 0 && firstSeparator1 < 4) {
            vH1 = v1.trim();
        } else {
            vD1 = v1.trim();
        }
        if (subSeparator2 >= 0) {
            vH2 = v2.substring(0, subSeparator2).trim();
            vD2 = v2.substring(subSeparator2 + 1).trim();
        } else if (firstSeparator2 >= 0 && firstSeparator2 < 4) {
            vH2 = v2.trim();
        } else {
            vD2 = v2.trim();
        }

        // Tails are compared only when both exist. Their first dot is dropped, and a 0 takes its
        // place when at most three characters follow it, so "1.25" becomes "1025" while "1.2345"
        // becomes "12345".
        if (!isEmpty(vD1) && !isEmpty(vD2)) {
            int p = vD1.indexOf('.');
            // 保证前2位是需要参与比较的版本部分
            if (p >= 0) {
                if (p + 4 >= vD1.length()) {
                    // 在需要参与比较的部分位数不足3位时，补0
                    vD1 = vD1.substring(0, p) + "0" + vD1.substring(p + 1);
                } else {
                    vD1 = vD1.substring(0, p) + vD1.substring(p + 1);
                }
            }
            p = vD2.indexOf('.');
            if (p >= 0) {
                if (p + 4 >= vD2.length()) {
                    // 在需要参与比较的部分位数不足3位时，补0
                    vD2 = vD2.substring(0, p) + "0" + vD2.substring(p + 1);
                } else {
                    vD2 = vD2.substring(0, p) + vD2.substring(p + 1);
                }
            }
            v = vD1.compareToIgnoreCase(vD2);
        } else {
            v = 0;
        }
        if (v != 0) {
            return v;
        }

        if (isEmpty(vH1) || isEmpty(vH2)) {
            return v;
        }

        int p1 = vH1.indexOf('.');
        int p2 = vH2.indexOf('.');
        // Heads always contain a dot at this point. They are ordered by the position of their
        // first dot, then by the text before it, then by length, then by plain text. For example,
        // "1.2.5" against "1.3.5" ties on the tails and on "1", then gives a negative result.
        v = p1 - p2;

        if (v == 0) {
            v = vH1.substring(0, p1).compareToIgnoreCase(vH2.substring(0, p2));
        }
        if (v == 0) {
            v = vH1.length() - vH2.length();
        }
        if (v == 0) {
            v = vH1.compareToIgnoreCase(vH2);
        }
        return v;
    }


    public static String objectToString(Object obj) {
        return obj == null ? "(null)" : obj.toString();
    }

    public static boolean contains(String str, String contains) {
        return str != null && contains != null && str.contains(contains);
    }


    public static String toUpperCase(String str) {
        if (isEmpty(str)) {
            return str;
        }
        return str.toUpperCase(Locale.getDefault());
    }

    public static boolean containsIgnoreCase(String str, String contains) {
        return str != null && contains != null && toLowerCase(str).contains(toLowerCase(contains));
    }

    public static boolean endsWith(String str, String endsWith) {
        return str != null && endsWith != null && str.endsWith(endsWith);
    }


    public static String trimToEmpty(String str) {
        return isEmpty(str) ? "" : str.trim();
    }

    /**
     * Serves as the case-insensitive key in splitUnique. Null or empty input gives "".
     */
    public static String upperKey(String str) {
        return isEmpty(str) ? "" : toUpperCase(str);
    }

    public static int codePointLength(CharSequence s) {
        if (isEmpty(s)) {
            return 0;
        }
        // Counts a surrogate pair as one, so an emoji stored in two chars counts as 1.
        return Character.codePointCount(s, 0, s.length());
    }

    public static String toLowerCase(String str) {
        if (isEmpty(str)) {
            return str;
        }
        return str.toLowerCase(Locale.getDefault());
    }

    public static int codePointAtOrZero(CharSequence cs, int index) {
        // An out-of-range index gives 0 instead of throwing. cs itself must be non-null.
        if (index < 0 || index >= cs.length()) {
            return 0;
        }

        return Character.codePointAt(cs, index);
    }

    /**
     * Decodes from index 0 up to the first zero byte or the end, using the application charset.
     * buff must be non-null.
     */
    public static String bytesToString(byte[] buff) {
        IntValue iLen = new IntValue(0);
        return decodeBytesFrom(buff, iLen, buff.length, null);
    }

    /**
     * Blank input comes back unchanged. Otherwise trailing copies of c are cut, so "1.500" with
     * '0' gives "1.5".
     */
    public static String trimTrailing(String s, char c) {
        if (isBlank(s)) {
            return s;
        }

        int i = s.length() - 1;
        while (i >= 0) {
            if (s.charAt(i) != c) {
                return s.substring(0, i + 1);
            }
            i--;
        }
        // 全部字符都是 c 时，保持原样
        return s;
    }

    /**
     * len is passed on as the exclusive end index, not as a count, so pos 4 and len 10 decode
     * bytes 4 to 9.
     */
    public static String bytesToStringAt(byte[] buff, int pos, int len) {
        IntValue iLen = new IntValue(pos);
        return decodeBytesFrom(buff, iLen, len, null);
    }

    /**
     * URLEncoder writes spaces as '+', and each '+' is then replaced by %20. A literal '+' has
     * already been encoded as %2B, so "a b+c" gives "a%20b%2Bc".
     */
    public static String urlEncode(String url) {
        if (StringUtils.isEmpty(url)) {
            return url;
        }
        try {
            url = URLEncoder.encode(url, "utf-8");
            url = url.replaceAll("\\+", "%20");
            return url;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return url;
        }
    }

    /**
     * 解码[iFrom, end)之间的字符串，遇到第一个 '\0' 则终止，而 iFrom 指向 '\0' 之后一个字节开始的位置 (下一个字符串的起始位置)。
     *
     * @param buff     数据数组
     * @param iFrom    (输入输出参数) 输入为解码起始位置，输出为下一个字符串的起始位置
     * @param end      解码结束位置
     * @param encoding 字符集
     */
    public static String decodeBytesFrom(byte[] buff, IntValue iFrom, int end, String encoding) {
        // A null buffer, or bounds outside 0 <= iFrom <= end <= buff.length, gives null and leaves
        // iFrom untouched.
        if (buff == null || iFrom.value < 0 || iFrom.value > end || end > buff.length) {
            return null;
        }
        try {
            int start = iFrom.value;
            // iFrom defaults to end, so without a zero byte the next string starts at end. For the
            // bytes "ab\0cd" from 0 to 5, the result is "ab" and iFrom becomes 3.
            iFrom.value = end;
            for (int i = start; i < end; ++i) {
                if (buff[i] == 0x0) {
                    end = i;
                    iFrom.value = i + 1;
                    break;
                }
            }

            // A null or empty encoding falls back to the application charset. A decoding failure
            // returns null, with iFrom already moved.
            String charSetName = isEmpty(encoding) ? DzApplication.getCharsetName() : encoding;
            return new String(buff, start, end - start, charSetName);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String appendAt(String str) {
        // Appends "@" to the null-safe string before passing it to TextCodec.encode.
        return TextCodec.encode(nullToEmpty(str) + "@");
    }

    public static boolean isEmail(String strEmail) {
        if (isEmpty(strEmail)) {
            return false;
        }
        String strPattern = "\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";
        return Pattern.compile(strPattern).matcher(strEmail).matches();
    }


    /* 同一操作在调用方使用的其它名称 */
    public static boolean equalsIgnoreCase(String lhs, String rhs) { return lhs == null ? rhs == null : lhs.equalsIgnoreCase(rhs); }
    public static boolean isNotEmpty(CharSequence s) { return !isEmpty(s); }
    public static int compareInts(int lhs, int rhs) { return Integer.compare(lhs, rhs); }
    /**
     * Splits on LF or CRLF, and String.split drops trailing empty lines.
     */
    public static String[] splitLines(String str) { return str == null ? null : str.split("\\r?\\n"); }
}
