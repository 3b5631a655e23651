package com.syrovia.common;

/**
 * Another name of {@link LoadingHelper}, kept for the callers that use it.
 */
public class WaitingDialog extends LoadingHelper {
}
