package com.syrovia.common;

/**
 * A boolean that a callback can set (an out value for code in anonymous classes and lambdas).
 */
public class BooleanHolder {
    /**
     * Public and mutable, because a captured local variable must be effectively final.
     */
    public boolean value;
}
