package com.syrovia.common;

import java.util.Locale;

/**
 * Template IDs are upper-case GUIDs with dashes ({@link IdGenerator#newId}), the form the cloud
 * accepts for an upload.
 */
public class TemplateIdUtils {

    /**
     * The template ID a file path or text holds: its base name (without folder and extension) in
     * upper case; "" when that is not a template ID.
     */
    public static String readTemplateId(String text) {
        String id = FileUtils.getBaseName(text);
        // Upper-casing first lets lower-case GUIDs match. A null base name becomes "", which fails
        // the pattern.
        id = id == null ? "" : id.trim().toUpperCase(Locale.ROOT);
        // Only the 8-4-4-4-12 hex form passes. A GUID with braces or without dashes gives "".
        return id.matches("[A-F0-9]{8}-[A-F0-9]{4}-[A-F0-9]{4}-[A-F0-9]{4}-[A-F0-9]{12}") ? id : "";
    }
}
