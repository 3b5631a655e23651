package com.syrovia.common;

import android.graphics.Color;

/**
 * One or more colour values (0xAARRGGBB); the text form is the values in hexadecimal separated
 * by commas, e.g. "0xFFFF0000, 0xFF0000FF".
 */
public class DzColor {
    public int[] values;

    public DzColor(int value) {
        values = new int[]{value};
    }

    public DzColor(int[] values) {
        // Cloned, so later changes to the caller's array do not reach this colour.
        this.values = values.clone();
    }

    /**
     * Returns a new copy, or null for unsupported types and text that holds no colour.
     * Text items may be numbers ("0x..." too) or "#RRGGBB"/"#AARRGGBB".
     */
    public static DzColor parse(Object o) {
        if (o == null) return null;
        // Even a DzColor is copied, since the constructor clones the array.
        if (o instanceof DzColor) return new DzColor(((DzColor) o).values);
        if (o instanceof int[]) return new DzColor((int[]) o);
        if (o instanceof Integer) return new DzColor((Integer) o);
        if (o instanceof DzInteger) return new DzColor(((DzInteger) o).value);
        if (o instanceof DzString) o = ((DzString) o).value;
        if (o instanceof String) {
            String[] items = ((String) o).split(",");
            int[] values = new int[items.length];
            for (int i = 0; i < items.length; i++) {
                String item = items[i].trim();
                try {
                    if (item.startsWith("#")) {
                        // Bad "#" text makes parseColor throw IllegalArgumentException, which the
                        // catch below turns into null.
                        values[i] = Color.parseColor(item);
                    } else {
                        DzInteger value = DzInteger.parse(item);
                        // One unreadable item rejects the whole text.
                        if (value == null) return null;
                        values[i] = value.value;
                    }
                } catch (IllegalArgumentException e) {
                    return null;
                }
            }
            return new DzColor(values);
        }
        return null;
    }

    @Override
    public boolean equals(Object o) {
        // Equal only with the same values in the same order.
        return o instanceof DzColor && java.util.Arrays.equals(values, ((DzColor) o).values);
    }

    @Override
    public int hashCode() {
        return java.util.Arrays.hashCode(values);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            if (i > 0) sb.append(", ");
            // Always eight hex digits, so a zero alpha still shows: 0x00FF0000.
            sb.append(String.format("0x%08X", values[i]));
        }
        return sb.toString();
    }
}
