package com.syrovia.common;

/**
 * A length typed by the user, with or without a unit (see {@link FloatConfigValue#parseLength}).
 */
@SuppressWarnings("serial")
public class LengthValue extends FloatConfigValue {

    public LengthValue(float value) {
        super(value);
    }

    // 无法识别为长度时返回 null
    public static LengthValue parse(String text) {
        FloatConfigValue f = parseLength(text);
        return f == null ? null : new LengthValue(f.value);
    }
}
