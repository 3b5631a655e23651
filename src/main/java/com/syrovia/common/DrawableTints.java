package com.syrovia.common;

/**
 * Another name of {@link DrawableUtils}, kept for the callers that use it.
 */
public class DrawableTints extends DrawableUtils {
}
