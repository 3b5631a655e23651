/*
 * Opens the printer list dialog from MainActivity's Home badge under Robolectric and feeds it
 * devices the way Android reports them. Classic discovery arrives as ACTION_FOUND broadcasts, and
 * BLE through the adapter's registered LE scan callback. Each test opens the list, waits for the
 * dialog's own search to start, and reports devices through device and found. It then checks which
 * rows the list draws, using PrinterScreens to find them.
 */
package com.syrovia.mvcontroller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ListView;

import app.res5.StringResources;
import app.res5.ViewIds;
import com.syrovia.cloud.print.DzPrinterManager;
import com.syrovia.view.ResourceUtils;
import com.syrovia.weidacore.main.MainActivity;
import com.syrovia.weidacore.main.MyApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The printer list dialog opened from the Home printer badge: what a search finds fills it, filtered as the app filters; with none found, its empty row says so. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class PrinterListDialogTest {
    MainActivity main;

    @Before
    public void startHome() {
        PrinterScreens.bluetoothPhone();
    }

    @After
    public void quit() {
        DzPrinterManager.fini();
    }

    /** Home -> printer badge: the dialog's list, once its automatic search runs. */
    ListView openPrinterList() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        PrinterScreens.idle();
        main.findViewById(app.resources2.ViewIds.home_title_printer).performClick();
        // 200 ms of looper time lets the dialog show before getLatestDialog reads it.
        PrinterScreens.idleFor(200);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        // Rows come from the adapter, so the checks draw them through PrinterScreens.row rather
        // than reading visible children.
        return dialog.findViewById(ViewIds.lv_listview);
    }

    static BluetoothDevice device(String name, String mac, int type) {
        // The name and type set on the shadowed device are what the app's filter reads.
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        shadowOf(device).setName(name);
        shadowOf(device).setType(type);
        return device;
    }

    void found(BluetoothDevice device, short rssi) {
        // The RSSI travels as a short extra, which is why callers cast their values.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device).putExtra(BluetoothDevice.EXTRA_RSSI, rssi));
    }

    @Test
    public void bluetoothSearchListsNearPrintersOnly() throws Exception {
        ListView list = openPrinterList();
        // Devices are reported only once discovery is running, so they reach an active search.
        PrinterScreens.waitFor(() -> BluetoothAdapter.getDefaultAdapter().isDiscovering()); // the dialog searches on its own
        found(device("NEAR-23005678", "00:11:22:33:44:01", BluetoothDevice.DEVICE_TYPE_CLASSIC), (short) -50);
        // This device has a stronger signal than the printer, so if it is left out, that is
        // because of its name.
        found(device("Headphones", "00:11:22:33:44:02", BluetoothDevice.DEVICE_TYPE_CLASSIC), (short) -40);
        // A printer-form name at -95 should be dropped for its weak signal, while the printer at
        // -50 above is kept.
        found(device("FAR-23005679", "00:11:22:33:44:03", BluetoothDevice.DEVICE_TYPE_CLASSIC), (short) -95);
        PrinterScreens.waitFor(() -> PrinterScreens.row(list, "NEAR-23005678") != null);
        // Extra looper time after NEAR appears gives the other two reports time to be handled
        // before their absence is checked.
        PrinterScreens.idleFor(200);
        assertNull("not a printer", PrinterScreens.row(list, "Headphones"));
        assertNull("too weak a signal", PrinterScreens.row(list, "FAR-23005679"));
    }

    @Test
    public void bleScanListsPrintersItHears() throws Exception {
        // Set before the dialog opens so that it takes the BLE path and registers an LE scan
        // callback.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        ListView list = openPrinterList();
        PrinterScreens.waitFor(() -> !shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());
        BluetoothAdapter.LeScanCallback scan = shadowOf(BluetoothAdapter.getDefaultAdapter()).getSingleLeScanCallback();
        // The dialog's callback is called directly with an empty scan record, so only the name,
        // address and type identify the device.
        scan.onLeScan(device("BLE-24505678", "00:11:22:33:44:04", BluetoothDevice.DEVICE_TYPE_LE), -60, new byte[0]);
        scan.onLeScan(device("Watch", "00:11:22:33:44:05", BluetoothDevice.DEVICE_TYPE_LE), -60, new byte[0]);
        PrinterScreens.waitFor(() -> PrinterScreens.row(list, "BLE-24505678") != null);
        PrinterScreens.idleFor(200);
        assertNull(PrinterScreens.row(list, "Watch"));
        // Exactly one row carries the connect control: the BLE printer's.
        assertEquals(1, countRowsWithConnect(list));
    }

    @Test
    public void noPrinterFoundShowsTheEmptyRow() throws Exception {
        ListView list = openPrinterList();
        String none = ResourceUtils.getString(StringResources.DzCommon_printer_empty_no_printer);
        // No device is reported, so the search ends with nothing found and the empty-state text
        // must appear as a row.
        PrinterScreens.waitFor(() -> PrinterScreens.row(list, none) != null);
    }

    /**
     * Draws each row fresh with getView and counts those holding an item_connect view; the count
     * is 0 for an empty adapter.
     */
    static int countRowsWithConnect(ListView list) {
        int n = 0;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (row.findViewById(ViewIds.item_connect) != null) n++;
        }
        return n;
    }
}
