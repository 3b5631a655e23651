/*
 * Receives the outcome of an OCR request and forwards it to DzOcrActivity on the main thread. On
 * success the JSON is parsed into editText, which refreshes the preview; on error a toast is
 * shown. Both paths dismiss the loading dialog first.
 */
package com.syrovia.weidacore.main;

import com.syrovia.cloud.ocr.OnResultListener;
import com.syrovia.cloud.ocr.model.OcrError;
import com.syrovia.common.ToastUtils;
import com.syrovia.view.ViewHandlers;

class OcrResultListener implements OnResultListener {

    final DzOcrActivity activity;

    OcrResultListener(DzOcrActivity DzOcrActivity) {
        this.activity = DzOcrActivity;
    }

    public void onSuccess(final String jsonStr) {
        ViewHandlers.getMainHandler().post(() -> {
            activity.dismissDialog();
            String result = activity.parseOcrResult(jsonStr);
            activity.editText.setText(result);
        });
    }


    @Override
    public void onError(final OcrError error) {
        ViewHandlers.getMainHandler().post(() -> {
            activity.dismissDialog();
            ToastUtils.show(error.getErrorMessage());
        });
    }

    @Override
    public void onResult(Object result) {
        // Expects the raw JSON string; the cast requires result to be a String.
        onSuccess((String) result);
    }
}
