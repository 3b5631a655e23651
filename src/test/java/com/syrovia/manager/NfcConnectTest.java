/*
 * Checks that an NDEF tag naming a paired printer, handed to NFCManagerActivity, ends with that
 * printer connected. tagOf builds the tag intent; the test first confirms the package manager
 * resolves that intent to the relay activity, then starts the activity with it and polls the
 * printer manager until it reports Connected, and finally checks the stored name and address and
 * that the printer received command 0x79. A fresh PrinterStandIn is made before each test and shut
 * down after, so connections and saved printer history do not carry over between tests.
 */
package com.syrovia.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Parcelable;

import com.syrovia.nfcmanager.NFCManagerActivity;
import com.syrovia.printer.IDzPrinter;
import com.syrovia.weida.main.MainActivity;
import com.syrovia.weida.main.MyApplication;

import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The old stack's NFC tap (version A running): the relay screen hands the tag to DzPrinter, which connects the printer it names. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class NfcConnectTest {
    PrinterStandIn printer;

    @Before
    public void printerNearby() {
        printer = new PrinterStandIn();
    }

    @After
    public void quit() {
        // Tears down the manager and deletes saved printer infos, so the next test's app start has
        // nothing to reconnect to.
        printer.quit();
    }

    /** The printer's tag: AA, length, address bytes reversed, type, dpi, width, address type, name, BB. */
    static Intent tagOf(String mac, String name, int addressType) {
        byte[] n = name.getBytes(StandardCharsets.US_ASCII);
        // Fields take 24 bytes, then the name, then one trailer byte: for the 13-character NAME
        // that is 38 bytes.
        byte[] payload = new byte[24 + n.length + 1];
        payload[0] = (byte) 0xAA;
        // The length byte leaves out three bytes of the total, so 38 bytes gives 35.
        payload[1] = (byte) (payload.length - 3);
        String[] parts = mac.split(":");
        // The address must have six hex parts; they are stored in reverse at indices 7 down to 2,
        // so for MAC ending 44:56, 0x56 lands at index 2 and 0x00 at index 7.
        for (int i = 0; i < 6; i++) payload[7 - i] = (byte) Integer.parseInt(parts[i], 16);
        payload[10] = 1;
        payload[11] = 0;
        payload[12] = (byte) 203;
        payload[14] = 48;
        payload[15] = (byte) addressType;
        System.arraycopy(n, 0, payload, 24, n.length);
        payload[payload.length - 1] = (byte) 0xBB;
        NdefMessage message = new NdefMessage(NdefRecord.createMime("application/vnd.printer", payload));
        return new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED).putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new Parcelable[]{message});
    }

    @Test
    public void tappingThePrintersTagConnectsIt() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup(); // the app runs
        Intent tag = tagOf(PrinterStandIn.MAC, PrinterStandIn.NAME, IDzPrinter.AddressType.SPP.value());
        boolean relayed = false; // Android hands the tag to the relay its manifest registers
        // Passes if any matching activity is the relay; other matches are ignored.
        for (android.content.pm.ResolveInfo r : RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(tag, 0))
            relayed |= r.activityInfo.name.equals(NFCManagerActivity.class.getName());
        assertTrue(relayed);
        Robolectric.buildActivity(NFCManagerActivity.class, tag).setup();
        // Polls for up to 20 seconds, advancing the main looper between checks.
        PrinterStandIn.waitFor(() -> DzPrinterManager.getCurrPrinterState() == IDzPrinter.PrinterState.Connected);
        assertEquals(PrinterStandIn.NAME, DzPrinterManager.getCurrPrinter().mDeviceName);
        assertEquals(PrinterStandIn.MAC, DzPrinterManager.getCurrPrinter().mDeviceAddress);
        // Only checks that the command was received, not when or in what order.
        assertTrue(printer.fake.receivedCommands().contains(0x79));
    }
}
