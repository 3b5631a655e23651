/*
 * Robolectric test of weida_label printing one label from PrintListActivity. A 40 by 30 label is
 * saved to a file, loaded into a LabelView and passed to PrintListActivity.launch, and the
 * recorded intent is built into the print screen. Pressing print must show the progress dialog,
 * send exactly one page to the PrinterStandIn's fake printer and then close the dialog. A fresh
 * PrinterStandIn is made before the test and quit after it.
 */
package com.syrovia.weida_label;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.syrovia.android.weida.R;
import com.syrovia.data.DzPrinterInfo;
import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.editor.label.manager.LabelViewSettings;
import com.syrovia.editor.label.view.LabelView;
import com.syrovia.manager.DzPrinterManager;
import com.syrovia.manager.PrinterStandIn;
import com.syrovia.printer.IDzPrinter;
import com.syrovia.stub.printer.FakePrinter;
import com.syrovia.weida_label.main.MainActivity;
import com.syrovia.weida_label.main.MyApplication;
import com.syrovia.weida_label.main.PrintListActivity;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Version B prints a label from its print screen (PrintListActivity) to the connected printer. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class PrintTest {
    /**
     * Shared by the setup, the test and the teardown.
     */
    PrinterStandIn printer;

    @Before
    public void printerNearby() {
        printer = new PrinterStandIn();
    }

    @After
    public void quit() {
        // Quitting in an @After method runs even when an assert fails.
        printer.quit();
    }

    @Test
    public void printButtonSendsTheLabelAndTheDialogCloses() throws Exception {
        LabelControl label = LabelControl.create(null, new LabelViewSettings(true));
        label.setLabelWidth(40);
        label.setLabelHeight(30);
        String file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "print_b.wdfx").getAbsolutePath();
        assertTrue(label.saveToFile(file, false));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        DzPrinterManager.setCurrPrinter(new DzPrinterInfo(PrinterStandIn.NAME, PrinterStandIn.MAC, IDzPrinter.AddressType.SPP.value()));
        // Connecting completes later, so the test waits for the Connected state before opening the
        // print screen.
        PrinterStandIn.waitFor(() -> DzPrinterManager.getCurrPrinterState() == IDzPrinter.PrinterState.Connected);
        LabelView labelView = new LabelView(main);
        assertTrue(labelView.loadLabelFromName(file));
        PrintListActivity.launch(main, labelView, null); // Home's print button
        // Robolectric only records the started intent; the screen is built from it so the launch
        // extras reach it.
        Intent next = shadowOf(main).getNextStartedActivity();
        PrintListActivity screen = Robolectric.buildActivity(PrintListActivity.class, next).setup().get();
        // A short idle gives the title time to show the connected printer's name.
        PrinterStandIn.idleFor(100);
        assertNotNull("the title shows the connected printer", PrinterStandIn.findText(screen.getWindow().getDecorView(), PrinterStandIn.NAME));

        screen.findViewById(R.id.btn_print).performClick();
        PrinterStandIn.idleFor(50);
        // Checked after only 50 ms, this shows the dialog opens while printing is still under way.
        assertNotNull(screen.getSupportFragmentManager().findFragmentByTag("PrinterProgressFragment"));
        PrinterStandIn.waitFor(() -> printer.copiesPrinted() >= 1
                && screen.getSupportFragmentManager().findFragmentByTag("PrinterProgressFragment") == null);
        // Exactly one page must have reached the fake printer, with the recorded size checked
        // next.
        assertEquals(1, printer.fake.getPages().size());
        FakePrinter.Page page = printer.fake.getPages().get(0);
        assertEquals(40, page.width);
        assertEquals(240, page.height);
    }
}
