package com.syrovia.common;

/**
 * The older name of {@link FloatConfigValue}, kept for the callers that use it.
 */
@SuppressWarnings("serial")
public class DzFloat extends FloatConfigValue {

    public DzFloat(float value) {
        super(value);
    }

    public DzFloat(double value) {
        super(value);
    }

    public static DzFloat parse(Object obj) {
        Float f = toFloatObject(obj);
        return f == null ? null : new DzFloat(f);
    }
}
