/*
 * Runs the print screen against a FakePrinter whose streams are those of the Robolectric Bluetooth
 * socket for a fixed device address, and counts the pages and copies it receives. The fake is
 * attached before each test. Afterwards DzPrinterManager is shut down, the fake detached and the
 * automatic print page setting restored. Every test builds MainActivity first and connects through
 * DzPrinterManager.setCurrPrinter, as the printer list does. It then either checks the home badge
 * or saves a label file and opens PrintLabelActivity on it. waitFor pumps the main looper while
 * polling, because the driver reports from its own thread. The static helpers are also called from
 * other test classes.
 */
package com.syrovia.weidacore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.syrovia.bluetooth.BluetoothUtils;
import com.syrovia.cloud.print.DzPrinterInfo;
import com.syrovia.cloud.print.DzPrinterManager;
import com.syrovia.editor.label.control.ContentControl;
import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.editor.label.control.TextControl;
import com.syrovia.editor.label.manager.LabelViewSettings;
import com.syrovia.printer.IDzPrinter;
import com.syrovia.stub.printer.FakePrinter;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.menu.StepperItem;
import com.syrovia.weidacore.main.BasePrintActivity;
import com.syrovia.weidacore.main.MainActivity;
import com.syrovia.weidacore.main.MyApplication;
import com.syrovia.weidacore.main.PrintLabelActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowToast;

import app.res5.StringResources;
import app.resources2.StringIds;
import app.resources2.ViewIds;

/** The print screen with the FakePrinter connected as the printer list connects: its pages arrive. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class PrintToPrinterTest {
    /**
     * NAME is both the device name the fake reports and the name given to DzPrinterInfo. MAC is
     * the address whose socket the fake is attached to, so connect must pass the same pair.
     */
    static final String NAME = "FAKE-23005678", MAC = "00:11:22:33:44:56";
    /**
     * A new fake is made for each test instance, and its page list collects what every job in that
     * test sent.
     */
    final FakePrinter fake = new FakePrinter();
    /**
     * Captured when the instance is made, before any test changes the shared default, so quit can
     * put it back.
     */
    final boolean automaticPrintPage = LabelViewSettings.defaultInstance.isAutomaticPrintPage();

    @Before
    public void attachFakePrinter() throws Exception {
        AppScreens.agreed();
        attach(fake);
    }

    /** Puts the stand-in printer at the end of the Bluetooth socket the driver opens to MAC. */
    static void attach(FakePrinter fake) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Grants the Bluetooth connect and scan permissions and turns the shadow adapter on before
        // the socket is taken.
        shadowOf(app).grantPermissions("android.permission.BLUETOOTH_CONNECT", "android.permission.BLUETOOTH_SCAN");
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        // The shadow of the RFCOMM socket made with BluetoothUtils.sppUuid gives the two stream
        // ends the fake is joined to: one it reads the host's output from and one it feeds replies
        // into.
        ShadowBluetoothSocket socket = Shadow.extract(adapter.getRemoteDevice(MAC).createRfcommSocketToServiceRecord(BluetoothUtils.sppUuid));
        fake.deviceName = NAME;
        fake.attach(socket.getOutputStreamSink(), socket.getInputStreamFeeder());
    }

    @After
    public void quit() {
        // Runs after every test, failed ones included, as JUnit always calls @After methods; the
        // manager is finished before the fake is detached.
        DzPrinterManager.fini();
        fake.detach();
        LabelViewSettings.defaultInstance.setAutomaticPrintPage(automaticPrintPage); // the setting outlives the test
    }

    /** Connects the printer as the printer list does when it is tapped. */
    static void connect() throws Exception {
        // AddressType.SPP matches the RFCOMM socket that attach set up for MAC.
        DzPrinterManager.setCurrPrinter(new DzPrinterInfo(NAME, MAC, IDzPrinter.AddressType.SPP.value()),
                DzPrinterManager.DzConnectCause.Manual);
        // Returns once the manager stops reporting the current printer as disconnected, or fails
        // when waitFor's 20 second limit passes.
        waitFor(() -> !DzPrinterManager.isCurrPrinterDisconnected());
    }

    /**
     * Polls done until it returns true, and fails with "timed out" once 20000 ms of wall time have
     * passed. Between polls it runs 20 ms of the main looper's queued work and sleeps 20 ms of
     * real time. This gives other threads time to post and lets those posts run. If done is true
     * on the first call, neither the check nor the idling happens.
     */
    static void waitFor(Callable<Boolean> done) throws Exception {
        for (long end = System.currentTimeMillis() + 20000; !done.call(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    @Test
    public void printButtonSendsTheLabelForEachCopy() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get(); // starts DzPrinterManager
        AppScreens.idle();
        // as the printer list does when a printer is tapped
        DzPrinterManager.setCurrPrinter(new DzPrinterInfo(NAME, MAC, IDzPrinter.AddressType.SPP.value()),
                DzPrinterManager.DzConnectCause.Manual);
        // The connection must be up before the label is saved and the print screen opened.
        waitFor(() -> !DzPrinterManager.isCurrPrinterDisconnected());

        LabelControl label = LabelControl.create(null, new LabelViewSettings(true));
        label.setLabelWidth(40);
        label.setLabelHeight(30);
        String file = new File(main.getFilesDir(), "print_test.wdfx").getAbsolutePath();
        // An empty 40 by 30 label is saved in the app's files directory; a false result from
        // saveToFile fails the test here.
        assertTrue(label.saveToFile(file, false));

        PrintLabelActivity.launch(main, null, file, false, null);
        Intent next = shadowOf(main).getNextStartedActivity();
        PrintLabelActivity print = Robolectric.buildActivity(PrintLabelActivity.class, next).setup().get();
        AppScreens.idle();
        // copiesItem is private, so the stepper is set directly instead of being tapped.
        Field f = BasePrintActivity.class.getDeclaredField("copiesItem");
        f.setAccessible(true);
        ((StepperItem) f.get(print)).setValue(2000); // 2 copies (kept as thousandths)

        print.findViewById(ViewIds.btn_label_print).performClick();
        // Requires both at least two copies received and the printer state back at Connected
        // before any check is made.
        waitFor(() -> copiesPrinted() >= 2 && DzPrinterManager.getCurrPrinterState() == IDzPrinter.PrinterState.Connected);
        AppScreens.idleFor(500);
        // With a connected printer no PrintLabelDialog may be present, meaning the printer list
        // did not open.
        assertFalse(print.getSupportFragmentManager().findFragmentByTag("PrintLabelDialog") != null);
        // Each received page is checked: the height of 240 is 30 mm times 8 dots per mm, and there
        // is one row of data per dot line.
        for (FakePrinter.Page page : fake.getPages()) {
            assertEquals(40, page.width);   // 40 mm at 8 dots/mm
            assertEquals(240, page.height); // 30 mm
            assertEquals(240, page.rows.size());
        }
        // copiesPrinted sums each page's copies field, so one page with a count of 2 and two pages
        // of 1 both give 2.
        assertEquals(2, copiesPrinted());
    }

    @Test
    public void pageRangeOfDataRowsIsPrinted() throws Exception {
        LabelViewSettings.defaultInstance.setAutomaticPrintPage(false); // one page unless more are asked for
        PrintLabelActivity print = printScreenOfRows("Apple\r\nPear\r\nPlum\r\n");
        // rows 2 and 3: the current page one up, the number of pages one up
        tap(print, ResourceUtils.getString(StringIds.wd_current_page_number), ViewIds.layout_add);
        // From row 1 of three, one tap on the current page's add button moves to row 2, and one
        // tap on the page count's add button makes 2 pages: rows 2 and 3.
        tap(print, ResourceUtils.getString(StringIds.wd_number_of_page), ViewIds.img_add);

        // The print screen's preview label. Its first child is the text control that
        // printScreenOfRows added, and the check reads what that text shows for the current row.
        LabelControl printed = ((com.syrovia.editor.label.view.LabelView) print.findViewById(ViewIds.labelview_label_print)).getLabelControl();
        assertEquals("Pear", ((TextControl) printed.getChild(0)).getDisplayContent());

        print.findViewById(ViewIds.btn_label_print).performClick();
        // when the job is done the label shows the last row printed
        waitFor(() -> printed.getCurrentPageNo() == 3);
        assertEquals("Plum", ((TextControl) printed.getChild(0)).getDisplayContent());
        // Two pages arrive, one per row in the range.
        assertEquals("rows 2 and 3", 2, fake.getPages().size());
    }

    @Test
    public void twoRowsOfTwoCopiesSendFourPages() throws Exception {
        LabelViewSettings.defaultInstance.setAutomaticPrintPage(false);
        PrintLabelActivity print = printScreenOfRows("Apple\r\nPear\r\nPlum\r\nFig\r\nLime\r\n");
        // rows 3 and 4, 2 copies each
        tap(print, ResourceUtils.getString(StringIds.wd_current_page_number), ViewIds.layout_add);
        tap(print, ResourceUtils.getString(StringIds.wd_current_page_number), ViewIds.layout_add);
        // After the two taps above, the current row has gone from 1 to 3. This tap takes the page
        // count from 1 to 2, and the next takes copies from 1 to 2, so 2 rows times 2 copies makes
        // 4 pages.
        tap(print, ResourceUtils.getString(StringIds.wd_number_of_page), ViewIds.img_add);
        tap(print, ResourceUtils.getString(StringIds.DzDataController_print_printCopies), ViewIds.img_add);
        LabelControl printed = ((com.syrovia.editor.label.view.LabelView) print.findViewById(ViewIds.labelview_label_print)).getLabelControl();
        assertEquals("Plum", ((TextControl) printed.getChild(0)).getDisplayContent());

        print.findViewById(ViewIds.btn_label_print).performClick();
        String success = ResourceUtils.getString(StringResources.wdvc_title_print_state_success);
        // The job's end is read from the latest toast. String.valueOf turns a missing toast into
        // the text "null", so contentEquals never receives null.
        waitFor(() -> success.contentEquals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // Each copy arrives as its own page here, not as a copies count on one page.
        assertEquals("Plum, Plum, Fig, Fig", 4, fake.getPages().size());
        // the job went through rows 3 and 4 and left the label on the row after them
        assertEquals("Lime", ((TextControl) printed.getChild(0)).getDisplayContent());
    }

    /** Connects the printer and opens the print screen of a label whose text shows a column of these CSV rows. */
    static PrintLabelActivity printScreenOfRows(String rows) throws Exception {
        // As in the other tests, MainActivity is built first and the printer is connected before
        // the label is made.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppScreens.idle();
        connect();

        LabelControl label = LabelControl.create(null, new LabelViewSettings(true));
        label.setLabelWidth(40);
        label.setLabelHeight(30);
        File csv = new File(main.getFilesDir(), "rows.csv");
        // The first line, Name, is the header that the column name [Name] refers to. The given
        // rows follow with CRLF endings, so row 1 is the first of them.
        Files.write(csv.toPath(), ("Name\r\n" + rows).getBytes(StandardCharsets.UTF_8));
        TextControl text = (TextControl) label.createControl("Text");
        // The text is given the Excel content type and the column before being added. setDataFile
        // then binds the CSV and must return true.
        text.setContentType(ContentControl.ContentType.Excel);
        text.setDataColumnName("[Name]");
        label.addChild(text);
        assertTrue(label.setDataFile(csv.getPath()));
        String file = new File(main.getFilesDir(), "rows_test.wdfx").getAbsolutePath();
        assertTrue(label.saveToFile(file, false));

        PrintLabelActivity.launch(main, null, file, false, null);
        PrintLabelActivity print = Robolectric.buildActivity(PrintLabelActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // Idles 100 ms after setup so the print screen's list is filled before callers tap its
        // rows.
        AppScreens.idleFor(100);
        return print;
    }

    /** Taps the given button (0: the row itself) of the print list's row showing this title. */
    static void tap(android.app.Activity screen, String title, int button) {
        // The window is measured and laid out at 1080 by 6000 pixels on each call, so the ListView
        // makes child views for its rows before they are searched.
        View root = screen.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 6000);
        android.widget.ListView list = PrintHistoryTest.findList(root);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (AppScreens.findText(row, title) != null) {
                // A nonzero id taps that child of the row, such as an add button. With 0, the
                // clickable view that AppScreens finds for the title is tapped. When that lookup
                // gives null, the list's item click runs for the row's position and id.
                View tap = button != 0 ? row.findViewById(button) : AppScreens.clickableFor(row, title);
                if (tap != null) {
                    tap.performClick();
                } else {
                    list.performItemClick(row, list.getPositionForView(row), list.getItemIdAtPosition(list.getPositionForView(row)));
                }
                // Only the first row whose text matches is tapped, and 100 ms of idling applies
                // its effects before the next tap or check.
                AppScreens.idleFor(100);
                return;
            }
        }
        // No laid-out row of the list held the title.
        throw new AssertionError("no row " + title);
    }

    @Test
    public void homePrinterBadgeShowsTheConnectedPrinter() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppScreens.idle();
        View badge = main.findViewById(ViewIds.home_title_printer);
        String notConnected = ResourceUtils.getString(StringResources.wdvc_printer_state_not_connected);
        // Before connecting, the badge shows the not-connected text.
        assertNotNull(AppScreens.findText(badge, notConnected));

        DzPrinterManager.setCurrPrinter(new DzPrinterInfo(NAME, MAC, IDzPrinter.AddressType.SPP.value()),
                DzPrinterManager.DzConnectCause.Manual);
        waitFor(() -> !DzPrinterManager.isCurrPrinterDisconnected());
        // the badge follows the state change the driver's thread posts to the main thread
        waitFor(() -> AppScreens.findText(badge, notConnected) == null && AppScreens.findText(badge, "FAKE") != null);
        assertNull(AppScreens.findText(badge, notConnected));
        assertNotNull("the name without its last '-' part", AppScreens.findText(badge, "FAKE"));
    }

    /**
     * Sums the copies count of every page the fake has received; this is 0 before any page
     * arrives.
     */
    int copiesPrinted() {
        int copies = 0;
        for (FakePrinter.Page page : fake.getPages()) copies += page.copies;
        return copies;
    }
}
