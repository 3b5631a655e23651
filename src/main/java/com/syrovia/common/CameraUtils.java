package com.syrovia.common;

/**
 * Another name of {@link CameraHelper}, kept for the callers that use it.
 */
public class CameraUtils extends CameraHelper {
}
