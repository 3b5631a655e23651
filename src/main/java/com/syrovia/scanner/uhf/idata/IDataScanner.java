/*
 * Watches a power-status broadcast for a UHF reader. When the reported battery power mode changes
 * to 0, it powers the reader library on and then picks a scan timeout and interval from the
 * hardware version. The receiver writes the outer scanner's batteryPowerMode and lib fields
 * directly.
 */
package com.syrovia.scanner.uhf.idata;

import scanner.core.uhf.UhfScanner;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import realid.rfidlib.MyLib;

public class IDataScanner extends UhfScanner {
    private int scanInterval;
    private int scanTimeout;
    private int batteryPowerMode;
    private MyLib lib;

    public class EmshStatusBroadcastReceiver extends BroadcastReceiver {
        IDataScanner scanner;

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("android.intent.extra.EMSH_STATUS".equalsIgnoreCase(intent.getAction())) {
                int session = intent.getIntExtra("SessionStatus", 0);
                int status = intent.getIntExtra("BatteryPowerMode", -1);

                // When bit 8 of SessionStatus is clear, batteryPowerMode is forced to 17 and
                // nothing else runs; for example, 12 has the bit set and 4 does not.
                if ((session & 8) != 8) {
                    scanner.batteryPowerMode = 17;
                    return;
                }

                // A repeated mode is ignored, so power-on runs once for each change to 0 rather
                // than for every broadcast.
                if (status == scanner.batteryPowerMode) {
                    return;
                }

                scanner.batteryPowerMode = status;
                if (status == 0) {
                    scanner.lib.powerOn();
                    scanner.configureScanTiming();
                }
            }
        }
    }

    private void configureScanTiming() {
        // Blocks the calling thread for 2500 ms before the hardware version is read.
        SystemClock.sleep(2500);

        // The version string needs at least two characters, and its second character is checked
        // before ifJ06 is consulted; every branch uses the same interval of 5.
        char hardwareType = lib.hardwareVerGet().charAt(1);
        boolean isJModel = hardwareType == '7' || hardwareType == '4';

        if (isJModel) {
            scanTimeout = 30;
            scanInterval = 5;
        } else if (lib.ifJ06()) {
            scanTimeout = 10;
            scanInterval = 5;
        } else {
            scanTimeout = 25;
            scanInterval = 5;
        }
    }
}
