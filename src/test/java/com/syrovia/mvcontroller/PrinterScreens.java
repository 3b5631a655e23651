package com.syrovia.mvcontroller;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.global.AppGlobalManager;
import com.syrovia.bluetooth.BluetoothUtils;
import com.syrovia.common.DzApplication;
import com.syrovia.common.DzCommonStrings;
import com.syrovia.stub.printer.FakePrinter;
import com.syrovia.view.ResourceUtils;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothSocket;

/** The printer screens of the main program in tests: a phone with Bluetooth on, the FakePrinter, waiting, texts. */
final class PrinterScreens {
    /**
     * Helpers only; no instances.
     */
    private PrinterScreens() {
    }

    /** Agreement given, Bluetooth on, nearby-device and location permissions granted, location on. */
    static void bluetoothPhone() {
        // isFirstStart false means the agreement counts as given.
        DzApplication.prefs.put(ResourceUtils.getString(DzCommonStrings.isFirstStart), Boolean.FALSE);
        Application app = RuntimeEnvironment.getApplication();
        // Both the newer nearby-device names and the older Bluetooth names are granted, plus
        // location, so whichever set the app checks on the simulated SDK is covered.
        String[] granted = {"android.permission.BLUETOOTH_CONNECT", "android.permission.BLUETOOTH_SCAN",
                "android.permission.BLUETOOTH", "android.permission.BLUETOOTH_ADMIN",
                "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};
        shadowOf(app).grantPermissions(granted);
        // the app's permission helper asks PermissionChecker with its uid as the pid too
        shadowOf(app).grantPermissions(android.os.Process.myUid(), android.os.Process.myUid(), granted);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        LocationManager lm = (LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE);
        // The GPS provider enabled is what makes location count as on.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // no connect history of an earlier test: MainActivity's start would show or reconnect its printer
        com.syrovia.cloud.print.DzPrinterInfo.init(app, AppGlobalManager.settingsDir);
        com.syrovia.cloud.print.DzPrinterInfo.deleteAllPrinterInfos();
    }

    /** The FakePrinter answers on the SPP socket of the device with this address. */
    static void attach(FakePrinter fake, String name, String mac) throws Exception {
        ShadowBluetoothSocket socket = Shadow.extract(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac)
                .createRfcommSocketToServiceRecord(BluetoothUtils.sppUuid));
        fake.deviceName = name;
        // The fake reads what the app writes into the socket's output sink and answers through its
        // input feeder.
        fake.attach(socket.getOutputStreamSink(), socket.getInputStreamFeeder());
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static void waitFor(Callable<Boolean> done) throws Exception {
        // Polls on the real clock for up to 20 s. Each round sleeps 20 ms for the driver's threads
        // and advances the main looper 20 ms, so at most about 1000 rounds.
        for (long end = System.currentTimeMillis() + 20000; !done.call(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idleFor(20); // the app's timers run on this clock
        }
    }

    /** The visible view showing exactly this text, or null. */
    static View findText(View view, CharSequence text) {
        // A view that is not VISIBLE is skipped with all its children, so hidden text never
        // matches.
        if (view == null || view.getVisibility() != View.VISIBLE) return null;
        // Compares the whole text by characters: styled text matches, a part of the text does not.
        if (view instanceof TextView && text.toString().contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The row of a list that shows this text, drawn as the list draws it, or null. */
    static View row(ListView list, CharSequence text) {
        ListAdapter adapter = list.getAdapter();
        // A list without an adapter has no rows and gives null.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            // The adapter draws every row, including ones the list has not laid out on screen.
            View row = adapter.getView(i, null, list);
            if (findText(row, text) != null) return row;
        }
        return null;
    }

    /** Position of the row showing this text, or -1. */
    static int position(ListView list, CharSequence text) {
        // First matching position wins; -1 also when there is no adapter.
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (findText(adapter.getView(i, null, list), text) != null) return i;
        }
        return -1;
    }
}
