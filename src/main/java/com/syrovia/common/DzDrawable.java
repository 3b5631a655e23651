package com.syrovia.common;

/**
 * The older name of {@link DrawableUtils}, kept for the callers that use it.
 */
public class DzDrawable extends DrawableUtils {
}
