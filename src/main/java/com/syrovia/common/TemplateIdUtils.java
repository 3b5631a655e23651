package com.syrovia.common;

/**
 * Template IDs are UUIDs in the 32-digit upper-case hex form of {@link DzUUID}.
 */
public class TemplateIdUtils {

    /**
     * The template ID a file path or text holds: its base name (without folder and extension)
     * normalised by {@link DzUUID#NormalizeUUID}; "" when that is not a template ID.
     */
    public static String readTemplateId(String text) {
        String id = DzUUID.NormalizeUUID(FileUtils.getBaseName(text));
        return id != null && id.matches("[0-9A-F]{32}") ? id : "";
    }
}
