package com.syrovia.common;

public class ImageUtils {

    /**
     * The number in the text, e.g. "2.341" gives 2.341; blank or unparsable text gives defValue.
     */
    public static double parseNumber(String text, float defValue) {
        // Text is trimmed, so " 2.5 " gives 2.5; defValue is widened to double.
        if (text == null) return defValue;
        try {
            return Double.parseDouble(text.trim());
        } catch (NumberFormatException e) {
            return defValue;
        }
    }
}
