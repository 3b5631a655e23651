package com.syrovia.common;

/**
 * A boolean read from configuration text; the same value holder and parsing as {@link DzBoolean}.
 */
public class BooleanConfig extends DzBoolean {

    public BooleanConfig() {
        super();
    }

    public BooleanConfig(boolean value) {
        super(value);
    }

    // 转换为 BooleanConfig；不支持的类型或空文字返回 null
    public static BooleanConfig parse(Object o) {
        DzBoolean b = DzBoolean.parse(o);
        return b == null ? null : new BooleanConfig(b.value);
    }

    public static boolean parseOr(String s, boolean defValue) { return DzBoolean.parse(s, defValue); }
    public static boolean parseBoolean(String s) { return DzBoolean.parse(s); }
    public static boolean isEnabled(String s) { return DzBoolean.parse(s); }
    public static boolean isTrue(String s) { return DzBoolean.parse(s); }
    public static boolean getBoolean(String s) { return DzBoolean.parse(s); }
}
