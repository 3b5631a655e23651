package com.syrovia.common;

/**
 * Another name of {@link StringUtils}, kept for the callers that use it.
 */
public class StringHelper extends StringUtils {
}
