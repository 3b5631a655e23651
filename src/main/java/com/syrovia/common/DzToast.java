package com.syrovia.common;

/**
 * The older name of {@link ToastUtils}, kept for the callers that use it.
 */
public class DzToast extends ToastUtils {
}
