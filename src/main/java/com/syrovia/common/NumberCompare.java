package com.syrovia.common;

/**
 * Another name of {@link CompareUtils}, kept for the callers that use it.
 */
public class NumberCompare extends CompareUtils {
}
