package com.syrovia.common;

/**
 * Another name of {@link ScreenUtils}, kept for the callers that use it.
 */
public class DisplayUtils extends ScreenUtils {
}
