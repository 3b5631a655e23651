/*
 * Shows a login button that starts a scan login through the shared ScanManger; on success the
 * screen is confirmed with no data, and on failure it stays open.
 */
package com.syrovia.weida_label.main;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.syrovia.android.weida.R;
import com.syrovia.cloud.scan.ScanManger;
import com.syrovia.view.DzActivity;
import com.syrovia.view.ios.IOSTextView;

public class ScanLoginActivity extends DzActivity {

    private IOSTextView loginTextView;
    public static void launch(Context context, ActivityCallback callback) {
        DzActivity.open(ScanLoginActivity.class, context, callback);
    }

    private void applyLoginText() {
        loginTextView.setText(R.string.str_login);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scanlogin);
        loginTextView = (IOSTextView) findViewById(R.id.login_login);
        applyLoginText();
    }

    /**
     * Each tap starts a new scan login with a fresh callback tied to this screen.
     */
    public void onLoginClick(View view){
        ScanManger.sScanManger.onScanLoginURL(new ScanLoginCallback(this));
    }

    /**
     * A confirmed scan login closes the screen; a failed one keeps it open to try again.
     */
    static class ScanLoginCallback implements ScanManger.onScanLoginCallback {
        private final ScanLoginActivity activity;

        ScanLoginCallback(ScanLoginActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onSuccess() {
            // Confirms with a null result.
            activity.confirm(null);
        }

        /**
         * Does nothing, so the user can tap login again.
         */
        @Override
        public void onFailed(com.syrovia.cloud.ApiResult result) {
        }
    }
}
