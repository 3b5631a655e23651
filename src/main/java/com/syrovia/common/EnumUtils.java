/*
 * Looks up an enum constant from a loosely typed value, such as a saved setting or parsed text.
 * The typed wrappers add class lookup, casting and default values on top of one matching routine,
 * enumByValue. Matching tries the constant itself first, then names, then numbers.
 */
package com.syrovia.common;

/**
 * Finds enum items by name, by number or by the value an enum gives through {@link HasValue}.
 */
public class EnumUtils {

    /** An enum whose items carry a number other than their ordinal. */
    public interface HasValue {
        int value();
    }

    // 按对象查找枚举项：同类枚举项本身；数字按 value()（未实现 HasValue 时按序号）；文字按名称（不区分大小写）或数字
    @SuppressWarnings("rawtypes")
    public static Enum enumByValue(Enum[] items, Object value) {
        // Null items or a null value give null, which the wrappers turn into their default.
        if (items == null || value == null) return null;
        for (Enum item : items) {
            if (item == value) return item;
        }
        Integer number = null;
        if (value instanceof Number) {
            // intValue cuts fractions, so 2.9 matches the item whose number is 2.
            number = ((Number) value).intValue();
        } else {
            // Text is trimmed and compared with each name ignoring case. Only when no name matches
            // is it read as a decimal integer; text that is neither gives null.
            String text = value.toString().trim();
            for (Enum item : items) {
                if (item.name().equalsIgnoreCase(text)) return item;
            }
            try {
                number = Integer.parseInt(text);
            } catch (NumberFormatException e) {
                return null;
            }
        }
        for (Enum item : items) {
            // Items implementing HasValue compare by value(), the others by ordinal; e.g. without
            // HasValue, "1" picks the second constant. When numbers repeat, the first in
            // declaration order wins.
            int itemValue = item instanceof HasValue ? ((HasValue) item).value() : item.ordinal();
            if (itemValue == number) return item;
        }
        return null;
    }

    @SuppressWarnings("rawtypes")
    public static Enum enumByValueOrDefault(Enum[] items, Object value, Enum defValue) {
        Enum item = enumByValue(items, value);
        return item != null ? item : defValue;
    }

    @SuppressWarnings("rawtypes")
    public static Enum enumOfClass(Class type, Object value) {
        // A non-enum class gives null instead of reaching getEnumConstants.
        if (type == null || !type.isEnum()) return null;
        return enumByValue((Enum[]) type.getEnumConstants(), value);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static <T extends Enum> T valueOf(Class<T> type, Object value) {
        return (T) enumOfClass(type, value);
    }

    @SuppressWarnings("unchecked")
    public static <T extends Enum<T>> T parse(Class<T> type, Object value, T defValue) {
        T item = (T) enumOfClass(type, value);
        return item != null ? item : defValue;
    }

    @SuppressWarnings("unchecked")
    public static <T extends Enum<T>> T getEnum(T[] items, Object value, T defValue) {
        T item = (T) enumByValue(items, value);
        return item != null ? item : defValue;
    }
}
