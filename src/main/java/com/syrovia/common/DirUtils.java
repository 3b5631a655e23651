package com.syrovia.common;

/**
 * Another name of {@link PathUtils}, kept for the callers that use it.
 */
public class DirUtils extends PathUtils {
}
