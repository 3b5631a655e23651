/*
 * Base for data-change observers; onChanged does nothing unless overridden.
 */
package com.syrovia.view.adapter;

public abstract class StreamObserver {

    public void onChanged() {
    }
}
