package com.syrovia.cloud.msg;

import com.syrovia.common.EnumUtils;

/**
 * Numeric message categories; value() returns the number the enum was built with.
 */
public enum WdMessageType implements EnumUtils.HasValue {

    WdMessageTypeSystem(0),
    WdMessageTypeEvents(1),

    ;

    /**
     * The included entity constructor
     */
    WdMessageType(int value) {
        mValue = value;
    }

    private final int mValue;

    /**
     * Implement objects that get the included entity value
     *
     * @return included entity value
     */
    @Override
    public int value() {
        return mValue;
    }

}
