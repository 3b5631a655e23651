package com.syrovia.common;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DzRegexUtils {

    private static final String TAG = "DzRegexUtils";

    public static final String UniScIDExtFullPattern =
            "^([159Yy][A-Za-z0-9][0-9]{6}[A-Za-z0-9]{9}[A-Za-z0-9])$" +
            "|[\\\\?&]uniscid=([159Yy][A-Za-z0-9][0-9]{6}[A-Za-z0-9]{9}[A-Za-z0-9])(?:&|$)" +
            "|[\\\\?&]cid=([159Yy][A-Za-z0-9][0-9]{6}[A-Za-z0-9]{9}[A-Za-z0-9])(?:&|$)" +
            "|统一社会信用代码\\s*[:|：]\\s*([159Yy][A-Za-z0-9][0-9]{6}[A-Za-z0-9]{9}[A-Za-z0-9])(?:[;；\\\\|]|$)" +
            "|^(http|https)://218\\\\.22\\\\.14\\\\.66:8082/yzt/toHandleQuery.*[\\\\?&]id=([A-Za-z0-9\\\\+/=]{16,64})(?:&|$)" +
            "|^(http|https)://www\\\\.szcredit\\\\.com\\\\.cn/web/GSZJGSPT/QyxyDetail.*[\\\\?&]cid=([A-Za-z0-9]{18})(?:&|$)" +
            "|^(http|https)://www\\\\.szcredit\\\\.com\\\\.cn/web/GSZJGSPT/QyxyDetail.*[\\\\?&]rid=([A-Za-z0-9]{30,36})(?:&|$)";
    public static final String UniScIDExtractPattern =
            "^([159Yy][A-Za-z0-9][0-9]{6}[A-Za-z0-9]{9}[A-Za-z0-9])$" +
            "|[\\\\?&]uniscid=([159Yy][A-Za-z0-9][0-9]{6}[A-Za-z0-9]{9}[A-Za-z0-9])(?:&|$)" +
            "|[\\\\?&]cid=([159Yy][A-Za-z0-9][0-9]{6}[A-Za-z0-9]{9}[A-Za-z0-9])(?:&|$)" +
            "|统一社会信用代码\\s*[:|：]\\s*([159Yy][A-Za-z0-9][0-9]{6}[A-Za-z0-9]{9}[A-Za-z0-9])(?:[;；\\\\|]|$)";

    public static final int UniScIDLen = 18;
    public static final String AlphaUniScChars = "ABCDEFGHJKLMNPQRTUWXY";
    public static final byte[] AlphaUniScIndex = {10, 11, 12, 13, 14, 15, 16, 17, 0, 18, 19, 20, 21, 22, 0, 23, 24, 25, 0, 26, 27, 0, 28, 29, 30, 0};
    public static final int[] UniScCRCW = {1, 3, 9, 27, 19, 26, 16, 17, 20, 29, 25, 13, 8, 24, 10, 30, 28};

    public static boolean matchScIDExtFull(String sourceStr, String patterStr) {
        if (!DzString.isTrimEmpty(sourceStr)) {
            String regex = DzString.isTrimEmpty(patterStr) ? UniScIDExtFullPattern : patterStr;
            Pattern p = Pattern.compile(regex, Pattern.MULTILINE);
            Matcher matcher = p.matcher(sourceStr);
            return matcher.find();
        }
        return false;
    }

    public static String matchOrganizationCode(String sourceStr, String patterStr) {
       String code = "";
        if (!DzString.isTrimEmpty(sourceStr)) {
            String regex = DzString.isTrimEmpty(patterStr) ? UniScIDExtractPattern : patterStr;

            Pattern pattern = Pattern.compile(regex, Pattern.MULTILINE);

            Matcher matcher = pattern.matcher(sourceStr);

            while (matcher.find()) {
                for (int i = 1; i <= matcher.groupCount(); i++) {
                    if (!DzString.isTrimEmpty(matcher.group(i))) {
                        code = matcher.group(i);
                        break;
                    }
                }
            }
        }
        return  code;
    }

    public static boolean isValidOrganizationCode(String code) {
        return isWFCodeA(code) || isWFCodeB(code);
    }

    public static String formatOrganizationCode(String code) {
        return DzString.isTrimEmpty(code) ? "" : (isWFCodeB(code) ? "hb" + DzString.substring(code, 2, 17) + Character.toUpperCase(code.charAt(17)) : code.toUpperCase());
    }

    private static boolean isWFCodeA(String code) {
        if (DzString.isTrimEmpty(code)) {
            return false;
        } else if (code.length() != 18) {
            return false;
        } else {
            return !isUniScString(code) ? false : getCRC(code) == Character.toUpperCase(code.charAt(17));
        }
    }

    private static boolean isWFCodeB(String code) {
        if (DzString.isTrimEmpty(code)) {
            return false;
        } else if (code.length() != 18) {
            return false;
        } else if (!DzString.startsWithIgnoreCase(code, "hb")) {
            return false;
        } else if (!TextUtils.isDigitsOnly(DzString.substring(code, 2, 17))) {
            return false;
        } else {
            return !DzString.isChar(code.charAt(17)) && !DzString.isDigit(code.charAt(17)) ? false : true;
        }
    }

    public static char getCRC(String code) {
        if (DzString.isTrimEmpty(code)) {
            return '\u0000';
        } else {
            int k = code.length();
            if (k > 17) {
                k = 17;
            }

            int a = 0;

            for (int i = 0; i < k; ++i) {
                a += getUniScCharIndex(code.charAt(i)) * UniScCRCW[i];
            }

            a = 31 - a % 31;
            if (a == 31) {
                a = 0;
            }

            return getUniScChar(a);
        }
    }

    public static char getUniScChar(int index) {
        if (index >= 0 && index <= 30) {
            return index <= 9 ? (char) (48 + index) : AlphaUniScChars.charAt(index - 10);
        } else {
            return '\u0000';
        }
    }

    public static boolean isUniScString(String code) {
        if (DzString.isTrimEmpty(code)) {
            return false;
        } else {
            for (int i = 0; i < code.length(); ++i) {
                if (!isUniScChar(code.charAt(i))) {
                    return false;
                }
            }

            return true;
        }
    }

    public static boolean isUniScChar(char c) {
        return getUniScCharIndex(c) >= 0;
    }

    private static int getUniScCharIndex(char c) {
        if (c >= '0' && c <= '9') {
            return c - 48;
        } else {
            byte r;
            if (c >= 'A' && c <= 'Z') {
                r = AlphaUniScIndex[c - 65];
                return r > 0 ? r : -1;
            } else if (c >= 'a' && c <= 'z') {
                r = AlphaUniScIndex[c - 97];
                return r > 0 ? r : -1;
            } else {
                return -1;
            }
        }
    }

}
