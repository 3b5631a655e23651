/*
 * Declares a public class that has no fields, methods or behavior of its own.
 */
package com.syrovia.weidacore.adapter;

public class DirectSwapItemTouchCallback {
}
