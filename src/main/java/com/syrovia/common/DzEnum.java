package com.syrovia.common;

/**
 * The older name of {@link EnumUtils}: finds an enum item by name or value.
 */
public class DzEnum extends EnumUtils {

    @SuppressWarnings("unchecked")
    public static <T extends Enum> T valueOf(T[] values, Object value) {
        // The cast is unchecked; the result is whatever enumByValue finds in values.
        return (T) enumByValue(values, value);
    }

    @SuppressWarnings("unchecked")
    public static <T extends Enum> T valueOf(T[] values, Object value, T defValue) {
        return (T) enumByValueOrDefault(values, value, defValue);
    }
}
