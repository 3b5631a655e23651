/*
 * Single callback that receives either a parsed LabelSerialNo or a failed ApiResult.
 */
package com.syrovia.cloud.labelSerialNo;

public interface OnLabelSerialNoResultListener {
    void onResult(Object rst);
}
