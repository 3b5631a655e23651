/*
 * Runnable that dismisses the owning activity's loading dialog; initLabelView posts it with a
 * short delay.
 */
package com.syrovia.weidacore.main;

class HideLoadingTask implements Runnable {

    final PrintPhotoActivity activity;

    HideLoadingTask(PrintPhotoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.hideLoading();
    }
}
