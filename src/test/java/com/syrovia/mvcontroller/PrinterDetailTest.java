/*
 * Drives the Home printer badge under Robolectric to connect the FakePrinter through a simulated
 * Bluetooth search, open its details list, and check what that list reads from the printer and
 * writes to it. openDetails is the shared path: it starts MainActivity, waits for discovery,
 * broadcasts a found device, taps its row, and waits until the printer is connected and the list
 * has closed. It then reopens the list and presses the more-information button. The dialog field
 * is the state that list and value share, so it must hold the dialog in front before either is
 * called.
 */
package com.syrovia.mvcontroller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import app.res5.StringResources;
import app.res5.ViewIds;
import com.syrovia.cloud.print.DzPrinterInfo;
import com.syrovia.cloud.print.DzPrinterManager;
import com.syrovia.common.DzApplication;
import com.syrovia.printer.IDzPrinter;
import com.syrovia.stub.printer.FakePrinter;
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

/**
 * Home printer badge -> printer list -> tap the found FakePrinter -> "more information": the
 * printer's details and settings as read from it, a setting changed on it, the debug counters.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class PrinterDetailTest {
    static final String NAME = "FAKE-23005678", MAC = "00:11:22:33:44:56";
    /**
     * JUnit builds a new test instance for each method, so each test gets its own FakePrinter.
     */
    final FakePrinter fake = new FakePrinter();
    /**
     * Only openDetails sets this field, and list() reads it on every call.
     */
    Dialog dialog;

    @Before
    public void attachFakePrinter() throws Exception {
        PrinterScreens.bluetoothPhone();
        // The fake is attached before MainActivity starts, so the first connect to MAC already
        // finds it on the SPP socket.
        PrinterScreens.attach(fake, NAME, MAC);
    }

    @After
    public void quit() {
        DzApplication.debugMode = false;
        DzApplication.prefs.put(NAME, NAME); // no nickname left for later tests
        DzPrinterManager.fini();
        fake.detach();
        DzPrinterInfo.deleteAllPrinterInfos(); // the connect history outlives the test
    }

    ListView list() {
        // The list view is looked up on each call, so it follows dialog after openDetails swaps in
        // the reopened dialog.
        return dialog.findViewById(ViewIds.lv_listview);
    }

    /** Opens the list from the Home badge, connects the found FakePrinter and opens its details. */
    void openDetails() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the main looper's pending work so the Home screen is ready before the badge is
        // clicked.
        PrinterScreens.idle();
        main.findViewById(app.resources2.ViewIds.home_title_printer).performClick();
        // 200 ms of looper time lets the dialog show, so getLatestDialog returns it.
        PrinterScreens.idleFor(200);
        dialog = ShadowDialog.getLatestDialog();
        // The dialog starts its own search, and the found broadcast is sent only once discovery is
        // running.
        PrinterScreens.waitFor(() -> BluetoothAdapter.getDefaultAdapter().isDiscovering());
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC);
        shadowOf(device).setName(NAME);
        // RSSI -50 is the same value the list test uses for a near printer that the list keeps.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device).putExtra(BluetoothDevice.EXTRA_RSSI, (short) -50));
        // A row appears only after the looper handles the broadcast, and waitFor advances the
        // looper in 20 ms steps.
        PrinterScreens.waitFor(() -> PrinterScreens.position(list(), NAME) >= 0);

        int at = PrinterScreens.position(list(), NAME);
        // The row is drawn fresh from the adapter and passed to performItemClick, with its
        // position used as both position and id.
        list().performItemClick(list().getAdapter().getView(at, null, list()), at, at);
        // Both conditions must hold: the manager reports Connected and the list dialog has closed
        // itself.
        PrinterScreens.waitFor(() -> DzPrinterManager.getCurrPrinterState() == IDzPrinter.PrinterState.Connected && !dialog.isShowing());
        // connected: the list closed itself; the badge opens it again, the printer on top
        PrinterScreens.idleFor(500);
        main.findViewById(app.resources2.ViewIds.home_title_printer).performClick();
        PrinterScreens.idleFor(200);
        // The dialog is replaced so that list() and value() read the reopened one. After the
        // more-information click it is not fetched again, so the details are read from this same
        // dialog's list.
        dialog = ShadowDialog.getLatestDialog();
        PrinterScreens.row(list(), ResourceUtils.getString(StringResources.DzCommon_printer_more_information))
                .findViewById(ViewIds.btn_more_view).performClick();
        PrinterScreens.idleFor(200);
    }

    /** The value shown in the row titled so. */
    String value(Object title) {
        // An Integer title is resolved as a string resource, and any other title is matched as
        // literal text, as the debug rows' titles are.
        View row = PrinterScreens.row(list(), title instanceof Integer ? ResourceUtils.getString((Integer) title) : (String) title);
        // Fails with the title in the message when no row shows it, rather than with a
        // NullPointerException on the next line.
        assertNotNull("row " + title, row);
        return String.valueOf(((android.widget.TextView) row.findViewById(ViewIds.listitem_value)).getText());
    }

    @Test
    public void detailsAreReadFromThePrinterAndDarknessIsChangedOnIt() throws Exception {
        openDetails();
        // Details arrive from the printer's answers after the list opens, so the DPI row is
        // awaited before any value is read.
        PrinterScreens.waitFor(() -> PrinterScreens.row(list(), ResourceUtils.getString(StringResources.wdvc_printer_device_dpi)) != null);
        assertEquals(NAME, value(StringResources.wdvc_printer_device_name));
        assertEquals("203 DPI", value(StringResources.wdvc_printer_device_dpi));
        assertEquals("384px, 48 mm", value(StringResources.wdvc_printer_print_width));
        // Compared with the fake's own field, so the test follows whatever version string the fake
        // reports.
        assertEquals(fake.softwareVersion, value(StringResources.wdvc_printer_software_version));
        assertEquals("1.0", value(StringResources.wdvc_printer_hardware_version));
        assertEquals("level 8 counted from 1", "9", value(StringResources.wdvc_print_printDarkness));

        // Kept so the test can prove that the add button moved the printer's setting by exactly
        // one step.
        int before = fake.darkness;
        PrinterScreens.row(list(), ResourceUtils.getString(StringResources.wdvc_print_printDarkness)).findViewById(ViewIds.img_add).performClick();
        // The change reaches the fake asynchronously, so its field is polled rather than checked
        // once.
        PrinterScreens.waitFor(() -> fake.darkness != before);
        assertEquals(before + 1, fake.darkness);
        // "10" is one above the "9" read before, and it is awaited separately because the list
        // shows it only after querying the printer again.
        PrinterScreens.waitFor(() -> "10".equals(value(StringResources.wdvc_print_printDarkness))); // queried back
    }

    @Test
    public void debugCountersAreReadFromThePrinter() throws Exception {
        // Set before openDetails, since the details list is built when it opens.
        DzApplication.debugMode = true; // the debug row is offered in debuggable runs only
        // Set before the connection so the fake answers the app's counter and debug queries with
        // these values.
        fake.counters = new int[]{7992, 3996, 799, 42};
        fake.debugInfo = new int[]{0x20001000, 0x20002000, 0x20003000, 0x20004000, 512, 256, 128};
        openDetails();
        // Debug row titles are literal strings rather than resources, so they are passed as text.
        View debugRow = PrinterScreens.row(list(), "调试信息（1级作弊）");
        assertNotNull(debugRow);
        debugRow.performClick();
        PrinterScreens.waitFor(() -> PrinterScreens.row(list(), "走纸长度") != null && "42".equals(value("打印页数"))
                && PrinterScreens.row(list(), "StackHead") != null && "0x20001000".equals(value("StackHead"))); // counters and debug info are two answers
        assertEquals("1.0 m", value("走纸长度"));
        assertEquals("0.5 m", value("打印长度"));
        assertEquals("0x20001000", value("StackHead"));
        assertEquals("512", value("MaxStack"));
    }

    @Test
    public void nicknameTypedInTheDetailsIsShownForThePrinter() throws Exception {
        DzApplication.prefs.put(NAME, NAME); // the nickname store keyed by device name: no nickname yet
        openDetails();
        Object nickTitle = StringResources.DzCommon_nick_name;
        // With no nickname stored, the nickname row shows the device name.
        assertEquals(NAME, value(nickTitle));
        PrinterScreens.row(list(), ResourceUtils.getString(StringResources.DzCommon_nick_name)).performClick();
        PrinterScreens.idleFor(200);
        // The nickname row opens an input dialog, which is now the latest one, while the dialog
        // field still holds the details list.
        Dialog input = ShadowDialog.getLatestDialog();
        editText(input.getWindow().getDecorView()).setText("Shelf 3");
        // The right button confirms the typed nickname.
        input.findViewById(com.syrovia.view.ViewIds.tip_dialog_right_btn).performClick();
        PrinterScreens.idleFor(200);
        assertEquals("Shelf 3", value(nickTitle));
        // The nickname must reach the manager's current printer, not only the details row.
        assertEquals("Shelf 3", DzPrinterManager.getCurrPrinter().getShownDeviceName());
        DzApplication.prefs.put(NAME, NAME);
    }

    /**
     * Searches depth-first with children in index order. It returns the view itself if it is an
     * EditText, otherwise the first EditText among its descendants, or null when there is none.
     */
    static android.widget.EditText editText(View view) {
        if (view instanceof android.widget.EditText) return (android.widget.EditText) view;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                android.widget.EditText found = editText(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
