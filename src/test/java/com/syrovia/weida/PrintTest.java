/*
 * Prints a saved label through the app's print screen to PrinterStandIn and checks what its
 * FakePrinter received. A new printer is made before each test and quit after it, so no test sees
 * another's pages. openPrintScreen saves a 40 x 30 label and connects the printer through
 * DzPrinterManager. It then loads the label into a LabelView, starts PrintSettingActivity and
 * builds the MyListViewActivity from the started intent. The tests tap print and then check the
 * page size, printing after a dropped link, or the no-paper message in the progress dialog.
 */
package com.syrovia.weida;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.fragment.app.DialogFragment;

import com.syrovia.android.weida.R;
import com.syrovia.data.DzPrinterInfo;
import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.editor.label.manager.LabelViewSettings;
import com.syrovia.editor.label.view.LabelView;
import com.syrovia.manager.DzPrinterManager;
import com.syrovia.manager.PrinterStandIn;
import com.syrovia.printer.DzPrinter;
import com.syrovia.printer.IDzPrinter;
import com.syrovia.stub.printer.FakePrinter;
import com.syrovia.view.ResourceUtils;
import com.syrovia.weida.base.MyListViewActivity;
import com.syrovia.weida.main.MainActivity;
import com.syrovia.weida.main.MyApplication;
import com.syrovia.weida.main.PrintSettingActivity;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Version A prints a label: its print screen sends the pages to the connected printer, with a progress dialog. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class PrintTest {
    /**
     * Set anew by printerNearby for each test; its fake records the pages and status the tests
     * assert on.
     */
    PrinterStandIn printer;

    @Before
    public void printerNearby() {
        printer = new PrinterStandIn();
    }

    @After
    public void quit() {
        printer.quit();
    }

    /** The printer connected as the printer list connects it, and the print screen opened for a 40 x 30 mm label as Home opens it. */
    MyListViewActivity openPrintScreen() throws Exception {
        LabelControl label = LabelControl.create(null, new LabelViewSettings(true));
        label.setLabelWidth(40);
        label.setLabelHeight(30);
        String file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "print_a.wdfx").getAbsolutePath();
        // The save must succeed, or loadLabelFromName further on has no file to read.
        assertTrue(label.saveToFile(file, false));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        DzPrinterManager.setCurrPrinter(new DzPrinterInfo(PrinterStandIn.NAME, PrinterStandIn.MAC, IDzPrinter.AddressType.SPP.value()));
        // Connecting before the screen opens lets its title show the printer name, which the first
        // test asserts.
        PrinterStandIn.waitFor(() -> DzPrinterManager.getCurrPrinterState() == IDzPrinter.PrinterState.Connected);
        LabelView labelView = new LabelView(main);
        assertTrue(labelView.loadLabelFromName(file));
        PrintSettingActivity.start(main, labelView, null); // Home's print button
        // Robolectric records the started intent without launching it, so the screen is built from
        // that intent by hand.
        Intent next = shadowOf(main).getNextStartedActivity();
        MyListViewActivity screen = Robolectric.buildActivity(MyListViewActivity.class, next).setup().get();
        // Lets the screen's posted startup work run before a test taps anything.
        PrinterStandIn.idleFor(100);
        return screen;
    }

    @Test
    public void printScreenSendsTheLabelAndTheDialogCloses() throws Exception {
        MyListViewActivity screen = openPrintScreen();
        assertNotNull("the title shows the connected printer", PrinterStandIn.findText(screen.getWindow().getDecorView(), PrinterStandIn.NAME));

        screen.findViewById(R.id.title_option_2).performClick(); // "print"
        PrinterStandIn.idleFor(50);
        // 50 ms in, the progress dialog fragment is expected to be attached; the wait below then
        // needs it removed.
        assertNotNull(screen.getSupportFragmentManager().findFragmentByTag("PrinterProgressFragment"));
        PrinterStandIn.waitFor(() -> printer.copiesPrinted() >= 1
                && screen.getSupportFragmentManager().findFragmentByTag("PrinterProgressFragment") == null);
        // One label printed once gives exactly one page.
        assertEquals(1, printer.fake.getPages().size());
        FakePrinter.Page page = printer.fake.getPages().get(0);
        assertEquals(40, page.width);   // 40 mm at 8 dots/mm, in bytes of 8 dots: 320 / 8
        // 30 mm x 8 dots/mm = 240 dot rows.
        assertEquals(240, page.height); // 30 mm
    }

    @Test
    public void printerDroppedBeforePrintIsReconnectedAndPrints() throws Exception {
        MyListViewActivity screen = openPrintScreen();
        // Only the link is cut; the current printer entry stays, so the print tap has to reconnect
        // before a page can arrive.
        DzPrinter.getInstance().disconnect(); // the link dropped; the printer stays chosen
        PrinterStandIn.waitFor(() -> DzPrinterManager.getCurrPrinterState() == IDzPrinter.PrinterState.Disconnected);
        printer.restartPrinter();
        screen.findViewById(R.id.title_option_2).performClick();
        PrinterStandIn.waitFor(() -> printer.copiesPrinted() >= 1);
        assertEquals(1, printer.fake.getPages().size());
    }

    @Test
    public void noPaperShowsThePrinterErrorInTheDialog() throws Exception {
        MyListViewActivity screen = openPrintScreen();
        // The status is set before the tap, so the job meets it on its first exchange with the
        // printer.
        printer.fake.status = 35; // out of paper
        screen.findViewById(R.id.title_option_2).performClick();
        String noPaper = ResourceUtils.getString(R.string.dzp_message_print_failed_no_paper);
        // Polls until the dialog exists, has its Dialog and shows the no-paper text; each may
        // still be null while the fragment is being shown.
        PrinterStandIn.waitFor(() -> {
            DialogFragment dialog = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("PrinterProgressFragment");
            return dialog != null && dialog.getDialog() != null
                    && PrinterStandIn.showsText(dialog.getDialog().getWindow().getDecorView(), noPaper);
        });
        // No page is recorded when the printer reports the error.
        assertTrue(printer.fake.getPages().isEmpty());
    }
}
