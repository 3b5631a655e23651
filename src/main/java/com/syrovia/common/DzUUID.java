package com.syrovia.common;

import java.util.Locale;
import java.util.UUID;

/**
 * Random identifiers in the 32-digit upper-case hex form.
 */
public class DzUUID {

    /**
     * 32 hex digits without dashes, unlike IdGenerator.newId.
     */
    public static String NewUUID() {
        return NormalizeUUID(UUID.randomUUID().toString());
    }

    // 去除连字符、花括号和空白，转为大写
    public static String NormalizeUUID(String uuid) {
        // Locale.ROOT keeps upper-casing independent of the device language.
        return uuid == null ? null : uuid.replaceAll("[\\s{}-]", "").toUpperCase(Locale.ROOT);
    }
}
