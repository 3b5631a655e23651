/*
 * Receives an NFC intent and passes a copy to IntentUtils.handleNdefIntent with a fixed extra key.
 * When the result is 2, the intent is forwarded to the Bluetooth printer. The activity finishes in
 * onResume, so it closes as soon as it becomes active.
 */
package com.syrovia.weidabase.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.syrovia.common.IntentUtils;
import com.syrovia.printer.BluetoothPrinter;

/**
 * NFC数据传输Activity
 */
public class NFCManagerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(getIntent());
        int handleResult = IntentUtils.handleNdefIntent(this, "com.syrovia.manager.EXTRA_NDEF_INTENT", intent);
        // Only result 2 is acted on. Any other result is ignored.
        switch (handleResult) {
            case 2:
                BluetoothPrinter.getInstance().handleIntent(intent);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        finish();
    }
}
