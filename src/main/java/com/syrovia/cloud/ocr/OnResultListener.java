package com.syrovia.cloud.ocr;

import com.syrovia.cloud.ocr.model.OcrError;

/**
 * Callback for the asynchronous OCR calls; either method may run on a background thread.
 */
public interface OnResultListener<T> {
    /**
     * The results returned after successful call
     *
     * @param result The results returned after successful call
     */
    void onResult(T result);

    /**
     * It has an exception in the result call.
     */
    void onError(OcrError error);
}
