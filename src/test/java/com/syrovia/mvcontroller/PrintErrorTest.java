/*
 * Prints a saved label while the printer reports an error status, and expects the print progress
 * dialog to show the cover-opened message with no page printed. The test starts MainActivity,
 * connects the printer manually and waits for Connected, saves an empty 40 by 30 label to a file,
 * and opens PrintLabelActivity from the intent MainActivity was asked to start. Only then is the
 * printer's status set and print tapped, and the latest dialog is polled for the message. Each
 * test attaches a new printer before it runs and shuts the manager down after it.
 */
package com.syrovia.mvcontroller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import app.res5.StringResources;
import app.res5.ViewIds;
import com.syrovia.cloud.print.DzPrinterInfo;
import com.syrovia.cloud.print.DzPrinterManager;
import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.editor.label.manager.LabelViewSettings;
import com.syrovia.printer.IDzPrinter;
import com.syrovia.stub.printer.FakePrinter;
import com.syrovia.view.ResourceUtils;
import com.syrovia.weidacore.main.MainActivity;
import com.syrovia.weidacore.main.MyApplication;
import com.syrovia.weidacore.main.PrintLabelActivity;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Printing a label while the printer reports an error: the print progress dialog shows the printer's error. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class PrintErrorTest {
    /**
     * The same name and address are used to attach the printer and to pick it, so they must match.
     */
    static final String NAME = "FAKE-23005678", MAC = "00:11:22:33:44:56";
    final FakePrinter fake = new FakePrinter();

    @Before
    public void attachFakePrinter() throws Exception {
        PrinterScreens.bluetoothPhone();
        PrinterScreens.attach(fake, NAME, MAC);
    }

    @After
    public void quit() {
        DzPrinterManager.fini();
        fake.detach();
        DzPrinterInfo.deleteAllPrinterInfos(); // the connect history outlives the test
    }

    @Test
    public void coverOpenIsShownInThePrintDialog() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets MainActivity's start-up tasks run before a printer is chosen.
        PrinterScreens.idle();
        DzPrinterManager.setCurrPrinter(new DzPrinterInfo(NAME, MAC, IDzPrinter.AddressType.SPP.value()),
                DzPrinterManager.DzConnectCause.Manual);
        PrinterScreens.waitFor(() -> DzPrinterManager.getCurrPrinterState() == IDzPrinter.PrinterState.Connected);

        LabelControl label = LabelControl.create(null, new LabelViewSettings(true));
        label.setLabelWidth(40);
        label.setLabelHeight(30);
        String file = new File(main.getFilesDir(), "cover_test.wdfx").getAbsolutePath();
        // A failed save stops the test here instead of later at printing.
        assertTrue(label.saveToFile(file, false));
        PrintLabelActivity.launch(main, null, file, false, null);
        // Robolectric records the launch without running it, so the print screen is built by hand
        // from that intent.
        Intent next = shadowOf(main).getNextStartedActivity();
        PrintLabelActivity print = Robolectric.buildActivity(PrintLabelActivity.class, next).setup().get();
        PrinterScreens.idle();

        // Set only after connecting and opening the print screen, so those steps see the printer's
        // normal status.
        fake.status = 34; // the cover is opened
        print.findViewById(app.resources2.ViewIds.btn_label_print).performClick();
        String coverOpened = ResourceUtils.getString(StringResources.DzDataController_message_print_failed_cover_opened);
        PrinterScreens.waitFor(() -> {
            // There may be no dialog yet, or one without the message view; both keep the poll
            // going.
            Dialog d = ShadowDialog.getLatestDialog();
            TextView error = d == null ? null : d.findViewById(ViewIds.astv_message);
            // startsWith, because the shown message may carry more text after the cover-opened
            // string.
            return error != null && error.isShown() && error.getText().toString().startsWith(coverOpened);
        });
        assertEquals("nothing printed", 0, fake.getPages().size());
    }
}
