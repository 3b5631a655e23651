package com.syrovia.common;

/**
 * Parses configuration strings into values, giving the default for empty or unknown text.
 */
public class ValueParser {

    public static boolean parseBoolean(String value, boolean defValue) {
        if (value == null) {
            return defValue;
        }
        // Surrounding spaces are ignored. " TRUE " gives true, while "yes" or "2" gives defValue.
        String text = value.trim();
        if (text.equalsIgnoreCase("true") || text.equals("1")) {
            return true;
        }
        if (text.equalsIgnoreCase("false") || text.equals("0")) {
            return false;
        }
        return defValue;
    }
}
