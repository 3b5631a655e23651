package com.syrovia.nfcmanager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.syrovia.common.DzTask;
import com.syrovia.printer.DzPrinter;

/**
 * Relays an NFC intent to the old printer stack and closes as soon as it is shown.
 */
public class NFCManagerActivity extends Activity {

    /**
     * The key for the nfc intent extra data.
     */
    public static final String EXTRA_NDEF_INTENT  = "com.syrovia.manager.EXTRA_NDEF_INTENT";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The incoming intent is copied so the extra stored or forwarded by DzTask does not alias
        // the launching intent.
        Intent i= new Intent(getIntent());

        // Only result 2 passes the NFC intent to the printer here; every other result leaves
        // handling to DzTask.
        switch( DzTask.moveTaskToFrontIf(this, EXTRA_NDEF_INTENT, i)) {
            case 2: {
                // Hand the NFC intent to the printer directly
                DzPrinter.getInstance().onNfcDiscovery(i);
                break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // This activity only relays the NFC intent, so it closes as soon as it becomes visible.
        finish();
    }
}
