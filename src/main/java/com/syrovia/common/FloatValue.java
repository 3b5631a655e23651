package com.syrovia.common;

/**
 * Another name of {@link FloatConfigValue}, kept for the callers that use it.
 */
@SuppressWarnings("serial")
public class FloatValue extends FloatConfigValue {

    public FloatValue(float value) {
        super(value);
    }

    public static FloatValue parse(Object obj) {
        Float f = toFloatObject(obj);
        return f == null ? null : new FloatValue(f);
    }
}
