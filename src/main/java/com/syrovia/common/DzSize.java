package com.syrovia.common;

/**
 * A size typed as "W", "WxH", "W*H" or "W×H" (numbers with optional unit); height is 0 when only
 * one number is given.
 */
public class DzSize {

    public float width;
    public float height;

    public DzSize(float width, float height) {
        this.width = width;
        this.height = height;
    }

    // 无法识别时返回 null
    public static DzSize parse(String text) {
        if (text == null) {
            return null;
        }
        // An x or X splits only when a number follows, so "10x20mm" gives "10" and "20mm", while
        // the trailing x in "10px" does not split.
        String[] parts = text.trim().split("[*×]|[xX](?=\\s*[-+.\\d])");
        // Input such as "1x2x3" gives three parts and is rejected.
        if (parts.length == 0 || parts.length > 2) {
            return null;
        }
        FloatConfigValue w = FloatConfigValue.parseLength(parts[0]);
        if (w == null) {
            return null;
        }
        FloatConfigValue h = parts.length > 1 ? FloatConfigValue.parseLength(parts[1]) : null;
        if (parts.length > 1 && h == null) {
            return null;
        }
        // Example: "30*20" gives width 30 and height 20; "30" alone gives height 0.
        return new DzSize(w.value, h == null ? 0f : h.value);
    }
}
