/*
 * A callback that receives one untyped result when an operation completes.
 */
package com.syrovia.cloud;

public interface OnCompleteCallback {
    void onComplete(Object result);
}
