package com.syrovia.common;

/**
 * Another name of {@link LoadingHelper}, kept for the callers that use it.
 */
public class LoadingIndicator extends LoadingHelper {
}
