package com.syrovia.common;

/**
 * Another name of {@link WorkThread}, kept for the callers that use it.
 */
public class LoopTask extends WorkThread {
}
