package com.syrovia.manager;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrovia.bluetooth.BluetoothUtils;
import com.syrovia.common.DzApplication;
import com.syrovia.common.DzCommonStrings;
import com.syrovia.stub.printer.FakePrinter;
import com.syrovia.view.ResourceUtils;

import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;

/** The old printer stack's tests: a paired FakePrinter behind Robolectric's Bluetooth shadows, and waiting on the app's clock. */
public final class PrinterStandIn {
    // "-23005678": a numeric id whose fourth digit is 0, the form BluetoothUtils takes as an SPP printer
    public static final String NAME = "FAKE-23005678", MAC = "00:11:22:33:44:56";
    /**
     * Not final, because restartPrinter replaces it with a fresh printer.
     */
    public FakePrinter fake = new FakePrinter();
    public final BluetoothDevice device;

    /** Bluetooth on, permissions granted, the agreement given, and the printer paired and listening. */
    public PrinterStandIn() {
        // Marks the first start as done, so launching the app skips its first-start screens.
        DzApplication.prefs.put(ResourceUtils.getString(DzCommonStrings.isFirstStart), Boolean.FALSE);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.BLUETOOTH_CONNECT", "android.permission.BLUETOOTH_SCAN",
                "android.permission.BLUETOOTH", "android.permission.BLUETOOTH_ADMIN");
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        // The device is created only after the adapter is on, then paired, so the app finds it
        // among the bonded devices.
        device = adapter.getRemoteDevice(MAC);
        shadowOf(device).setName(NAME);
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        // Attaches last, once the device exists, because attach opens its socket.
        attach();
    }

    private void attach() {
        ShadowBluetoothSocket socket;
        try {
            // The shadows keep this socket for the device, so the app's later connect uses the
            // same streams the fake printer holds.
            socket = Shadow.extract(device.createRfcommSocketToServiceRecord(BluetoothUtils.sppUuid));
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        fake.deviceName = NAME;
        fake.attach(socket.getOutputStreamSink(), socket.getInputStreamFeeder());
    }

    /** The printer switched off and on again: a fresh socket for the next connect (the shadows keep one until reset). */
    public void restartPrinter() {
        // The old printer is detached before the shadows are reset, and the new one gets the fresh
        // socket. Its settings and pages start over.
        fake.detach();
        ShadowBluetoothDevice.reset();
        fake = new FakePrinter();
        attach();
    }

    public void quit() {
        DzPrinterManager.fini();
        fake.detach();
        // Without this deletion, the next test's app start would reconnect to the last printer.
        com.syrovia.data.DzPrinterInfo.deleteAllPrinterInfos(); // the connect history outlives the test: the next start would reconnect
    }

    /** The system's broadcast for a device found by a Bluetooth scan. */
    public static void found(BluetoothDevice device, int rssi) {
        Intent found = new Intent(BluetoothDevice.ACTION_FOUND);
        found.putExtra(BluetoothDevice.EXTRA_DEVICE, device);
        // ACTION_FOUND carries the RSSI as a short; an int extra would not be read as one.
        found.putExtra(BluetoothDevice.EXTRA_RSSI, (short) rssi);
        RuntimeEnvironment.getApplication().sendBroadcast(found);
    }

    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    public static void waitFor(Callable<Boolean> done) throws Exception {
        // The condition is checked before any clock advance; after 20 s of wall time the test
        // fails with "timed out".
        for (long end = System.currentTimeMillis() + 20000; !done.call(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Each pass moves the main looper 20 ms and sleeps 20 ms of real time, so socket
            // threads can progress too.
            idleFor(20); // the app's timers run on this clock
        }
    }

    public int copiesPrinted() {
        int copies = 0;
        // Sums copies over all pages; zero when nothing printed.
        for (FakePrinter.Page page : fake.getPages()) copies += page.copies;
        return copies;
    }

    /** The visible view showing exactly this text, or null. */
    public static View findText(View view, CharSequence text) {
        // A view that is not visible hides its whole subtree, even matching children.
        if (view == null || view.getVisibility() != View.VISIBLE) return null;
        // The match is exact and depth-first, and the first match wins.
        if (view instanceof TextView && text.toString().contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Whether a visible text view contains the text. */
    public static boolean showsText(View view, CharSequence part) {
        if (view == null || view.getVisibility() != View.VISIBLE) return false;
        // Substring match, unlike findText's exact text.
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(part)) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (showsText(((ViewGroup) view).getChildAt(i), part)) return true;
            }
        }
        return false;
    }

    /** The view to tap for a text: the first clickable ancestor of the view showing it. */
    public static View clickableFor(View root, CharSequence text) {
        View v = findText(root, text);
        // Climbs until some view has a click listener; returns null when the climb reaches the
        // window root.
        while (v != null && !v.hasOnClickListeners()) {
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        }
        return v;
    }
}
