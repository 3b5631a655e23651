/*
 * Robolectric tests of weida_label's printer list, opened from the Setting tab's title button.
 * Setup makes a PrinterStandIn, grants both location permissions and turns location and GPS on.
 * openList clicks through MainActivity, builds the list from the recorded intent and keeps its
 * controller for teardown. One test reports two scanned devices and taps the printer; the other
 * turns every provider off and expects the location message.
 */
package com.syrovia.weida_label;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;

import com.syrovia.android.weida.R;
import com.syrovia.manager.DzPrinterManager;
import com.syrovia.manager.PrinterStandIn;
import com.syrovia.printer.IDzPrinter;
import com.syrovia.weida_label.main.MainActivity;
import com.syrovia.weida_label.main.MyApplication;
import com.syrovia.weida_label.main.PrinterListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Version B's printer list (Setting tab title): the scan lists the printers it finds, a tap connects one and closes the list. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class PrinterListTest {
    PrinterStandIn printer;
    /**
     * Held so teardown can end the list's lifecycle; it stays null when a test never opens the
     * list.
     */
    org.robolectric.android.controller.ActivityController<PrinterListActivity> listScreen;

    @Before
    public void printerNearby() {
        printer = new PrinterStandIn();
        // Granting both location permissions and turning location on gives the list the state in
        // which it scans; the second test turns providers off again to reach its message.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION");
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLocationEnabled(true);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    @After
    public void quit() {
        // Teardown stops the list before quitting the printer, running pause, stop and destroy in
        // the platform's order.
        if (listScreen != null) listScreen.pause().stop().destroy(); // onStop cancels the list's timer threads, which would outlive the test
        printer.quit();
    }

    PrinterListActivity openList() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_setting).performClick();
        // Idling lets the Setting tab's fragment attach, so its title button exists before it is
        // clicked.
        PrinterStandIn.idleFor(0);
        main.findViewById(R.id.title_opttext).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        // Fails early if clicking the title started nothing.
        assertNotNull(next);
        listScreen = Robolectric.buildActivity(PrinterListActivity.class, next).setup();
        return listScreen.get();
    }

    @Test
    public void scanListsFoundPrintersAndATapConnectsOne() throws Exception {
        PrinterListActivity list = openList();
        PrinterStandIn.waitFor(() -> BluetoothAdapter.getDefaultAdapter().isDiscovering()); // the scan starts by itself
        // The phone is reported before the printer, so its absence from the list shows it was
        // filtered out, not merely late.
        BluetoothDevice phone = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:99");
        shadowOf(phone).setName("My Phone");
        PrinterStandIn.found(phone, -40);
        PrinterStandIn.found(printer.device, -50);
        View rows = list.findViewById(R.id.printer_list);
        // The printer's row is waited for before the phone is checked; otherwise the null check
        // would pass on an empty list.
        PrinterStandIn.waitFor(() -> PrinterStandIn.findText(rows, PrinterStandIn.NAME) != null);
        assertNull("only printers are listed", PrinterStandIn.findText(rows, "My Phone"));

        PrinterStandIn.clickableFor(rows, PrinterStandIn.NAME).performClick();
        // The tap closes the list at once, while the connection completes afterwards.
        assertTrue(list.isFinishing());
        PrinterStandIn.waitFor(() -> DzPrinterManager.getCurrPrinterState() == IDzPrinter.PrinterState.Connected);
        // The connected printer must be the one tapped, matched by its device name.
        assertEquals(PrinterStandIn.NAME, DzPrinterManager.getCurrPrinter().mDeviceName);
    }

    @Test
    public void locationOffShowsItsMessageInsteadOfTheList() throws Exception {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // Both providers are switched off, undoing the GPS setting made in setup.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        PrinterListActivity list = openList();
        // The error view appears once the list has checked location, so the test waits for it,
        // then expects the list hidden and the location message shown.
        PrinterStandIn.waitFor(() -> list.findViewById(R.id.error_view).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list.findViewById(R.id.printer_list).getVisibility());
        assertEquals(com.syrovia.view.ResourceUtils.getString(R.string.message_function_not_enable_to_location),
                ((android.widget.TextView) list.findViewById(R.id.tip_content)).getText().toString());
    }
}
