/*
 * Abstract class with no members; it cannot be instantiated and adds no behavior.
 */
package com.syrovia.common;

public abstract class ReservedMarker {
}
