package com.syrovia.weidabase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;

import com.syrovia.common.DzApplication;
import com.syrovia.common.DzCommonStrings;
import com.syrovia.printer.BluetoothPrinter;
import com.syrovia.printer.IDzPrinter;
import com.syrovia.printer.PrinterInfoProvider;
import com.syrovia.view.DzActivity;
import com.syrovia.view.ResourceUtils;
import com.syrovia.weidabase.main.NFCManagerActivity;
import com.syrovia.weidacore.main.MyApplication;

import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A printer's NFC tag, read while the app runs, is handed on to the printer driver, which reports that printer. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class NfcRelayTest {
    PrinterInfoProvider printer;
    volatile IDzPrinter.PrinterAddress found;

    @After
    public void quit() {
        if (printer != null) printer.quit();
    }

    @Test
    public void ndefIntentReachesThePrinterDriver() throws Exception {
        DzApplication.prefs.put(ResourceUtils.getString(DzCommonStrings.isFirstStart), Boolean.FALSE);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.BLUETOOTH_CONNECT", "android.permission.BLUETOOTH_SCAN");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        printer = BluetoothPrinter.getInstance();
        printer.init(app, new IDzPrinter.PrinterListener() {
            public void onPrintProgress(IDzPrinter.PrinterAddress a, IDzPrinter.PrintData d, IDzPrinter.PrintProgress p, Object param) {}
            public void onPrinterDiscovery(IDzPrinter.PrinterAddress a, Object param) { found = a; }
            public void onProgressInfo(IDzPrinter.ProgressInfo info, Object param) {}
            public void onStateChange(IDzPrinter.PrinterAddress a, IDzPrinter.PrinterState s) {}
        });
        Robolectric.buildActivity(DzActivity.class).setup(); // the app is running

        // the tag's frame: AA len, address bytes reversed, type 1, dpi, width, address type, name, BB
        byte[] name = "P-NFC".getBytes(StandardCharsets.US_ASCII);
        byte[] payload = new byte[24 + name.length + 1];
        payload[0] = (byte) 0xAA;
        payload[1] = (byte) (payload.length - 3);
        byte[] mac = {0x02, 0x11, 0x22, 0x33, 0x44, 0x55};
        System.arraycopy(mac, 0, payload, 2, 6);
        payload[10] = 1;
        payload[11] = 0;
        payload[12] = (byte) 203;
        payload[13] = 0;
        payload[14] = 48;
        System.arraycopy(name, 0, payload, 24, name.length);
        payload[payload.length - 1] = (byte) 0xBB;
        NdefMessage message = new NdefMessage(NdefRecord.createMime("application/vnd.printer", payload));
        Intent tag = new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED)
                .putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new android.os.Parcelable[]{message});

        Robolectric.buildActivity(NFCManagerActivity.class, tag).setup();
        CloudStandIn.waitFor(() -> found != null);
        assertEquals("55:44:33:22:11:02", found.macAddress);
        assertTrue(String.valueOf(found.shownName), String.valueOf(found.shownName).contains("P-NFC"));
    }
}
