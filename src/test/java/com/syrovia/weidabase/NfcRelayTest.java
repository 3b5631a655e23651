/*
 * Opens the app's base activity so that its printer managers start, then registers a main-looper
 * Handler on DzPrinterManager.piOnDiscovery. It then starts NFCManagerActivity with an
 * NDEF_DISCOVERED intent carrying a hand-built tag payload. The handler keeps the PrinterNfcInfo
 * from the NFC discovery message, which the test waits for and compares with the address, name and
 * dpi written into the payload. The two @After methods undo what outlives a test: the open screens
 * and the registered handler.
 */
package com.syrovia.weidabase;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;

import com.syrovia.cloud.print.DzPrinterManager;
import com.syrovia.common.DzApplication;
import com.syrovia.common.DzCommonStrings;
import com.syrovia.printer.IDzPrinter;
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

/**
 * A printer's NFC tag read while the app runs: the relay screen hands the NDEF intent to the
 * printer driver, and the app's printer manager reports the printer the tag names.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class NfcRelayTest {
    /**
     * Written by the handler and read by the waitFor condition.
     */
    volatile IDzPrinter.PrinterNfcInfo found;
    /**
     * Kept so removeListener can unregister it; it stays null if the test stops before adding it.
     */
    Handler listener;

    @After
    public void closeScreens() {
        Screens.closeAll();
    }

    @After
    public void removeListener() {
        if (listener != null) DzPrinterManager.piOnDiscovery.removeHandler(listener); // the notifier outlives the test
    }

    @Test
    public void ndefIntentReachesThePrinterDriver() throws Exception {
        DzApplication.prefs.put(ResourceUtils.getString(DzCommonStrings.isFirstStart), Boolean.FALSE);
        Application app = RuntimeEnvironment.getApplication();
        // Permissions and the enabled adapter are set before the first screen opens, because the
        // managers start with that screen.
        shadowOf(app).grantPermissions("android.permission.BLUETOOTH_CONNECT", "android.permission.BLUETOOTH_SCAN");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        Screens.open(Robolectric.buildActivity(DzActivity.class)); // the app runs; its managers start with it
        DzPrinterManager.piOnDiscovery.addHandler(listener = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Messages of any other kind on the same notifier are ignored.
                if (msg.what == DzPrinterManager.WhatNfcPrinterDiscovery) found = (IDzPrinter.PrinterNfcInfo) msg.obj;
            }
        });

        // the tag's frame: AA, length, address bytes reversed, type 1, dpi 203, width 48, name, BB
        byte[] name = "P-NFC".getBytes(StandardCharsets.US_ASCII);
        // 24 bytes before the name, then the name and the closing byte: 24 + 5 + 1 = 30 bytes for
        // P-NFC.
        byte[] payload = new byte[24 + name.length + 1];
        payload[0] = (byte) 0xAA;
        // The length byte counts every byte except the two header bytes and the end byte: 30 - 3 =
        // 27.
        payload[1] = (byte) (payload.length - 3);
        // Fills bytes 2 to 7; read back in reverse, they give 55:44:33:22:11:02, the address
        // asserted below.
        System.arraycopy(new byte[]{0x02, 0x11, 0x22, 0x33, 0x44, 0x55}, 0, payload, 2, 6);
        payload[10] = 1;
        payload[11] = (byte) 203;
        payload[13] = 48;
        System.arraycopy(name, 0, payload, 24, name.length);
        payload[payload.length - 1] = (byte) 0xBB;
        NdefMessage message = new NdefMessage(NdefRecord.createMime("application/vnd.printer", payload));
        Intent tag = new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED)
                .putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new Parcelable[]{message});

        Screens.open(Robolectric.buildActivity(NFCManagerActivity.class, tag));
        // The discovery message reaches the handler through the main looper, which waitFor keeps
        // running until a result is stored or 20 s pass.
        CloudStandIn.waitFor(() -> found != null);
        assertEquals("55:44:33:22:11:02", found.deviceAddress);
        assertEquals("P-NFC", found.deviceName);
        assertEquals(203, found.deviceDPI);
    }
}
