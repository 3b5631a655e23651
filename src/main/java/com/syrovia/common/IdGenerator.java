package com.syrovia.common;

/**
 * New unique identifiers (see {@link DzUUID}).
 */
public class IdGenerator {

    public static String newId() {
        return DzUUID.NewUUID();
    }
}
