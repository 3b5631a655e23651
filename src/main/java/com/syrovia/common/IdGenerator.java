package com.syrovia.common;

import java.util.Locale;
import java.util.UUID;

/** New ids for label files and list versions: an upper-case GUID with dashes, the form the cloud accepts. */
public class IdGenerator {

    public static String newId() {
        // 36 characters with dashes; Locale.ROOT keeps the upper-casing independent of the device
        // language.
        return UUID.randomUUID().toString().toUpperCase(Locale.ROOT);
    }
}
