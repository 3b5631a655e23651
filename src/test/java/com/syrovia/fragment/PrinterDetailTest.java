package com.syrovia.fragment;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.syrovia.android.weida.R;
import com.syrovia.data.DzPrinterInfo;
import com.syrovia.manager.DzPrinterManager;
import com.syrovia.manager.PrinterStandIn;
import com.syrovia.printer.IDzPrinter;
import com.syrovia.view.PrinterListDialog;
import com.syrovia.view.ResourceUtils;
import com.syrovia.weida.main.MainActivity;
import com.syrovia.weida.main.MyApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The old stack's printer dialog (PrinterListDialog -> PrinterListFragment -> PrinterDetailFragment ->
 * PrinterDebugInfoFragment; no program opens it, so it is shown on version A's MainActivity): the connected
 * printer's details are read from it, a setting changed there reaches it, and its debug counters show.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class PrinterDetailTest {
    PrinterStandIn printer;

    @Before
    public void printerNearby() {
        // Each test gets a fresh paired printer; quit tears it down, so state does not carry over.
        printer = new PrinterStandIn();
    }

    @After
    public void quit() {
        printer.quit();
    }

    /** The row (list item) that shows a text. */
    static View rowOf(View root, String text) {
        // Returns null when the text is not shown or when no ancestor sits directly in a ListView.
        View v = PrinterStandIn.findText(root, text);
        while (v != null && !(v.getParent() instanceof android.widget.ListView)) v = (View) v.getParent();
        return v;
    }

    /** The connected printer's details, opened from its row in the printer dialog. */
    View openDetails(boolean hasZuoBi) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Setting the current printer starts the connect; the dialog is opened only once it
        // reports Connected.
        DzPrinterManager.setCurrPrinter(new DzPrinterInfo(PrinterStandIn.NAME, PrinterStandIn.MAC, IDzPrinter.AddressType.SPP.value()));
        PrinterStandIn.waitFor(() -> DzPrinterManager.getCurrPrinterState() == IDzPrinter.PrinterState.Connected);
        PrinterListDialog dialog = new PrinterListDialog(main, true, hasZuoBi);
        dialog.show(main.getSupportFragmentManager(), "PrinterListDialog");
        // Gives the dialog's fragments time to attach before the root view is read.
        PrinterStandIn.idleFor(200);
        View root = dialog.getDialog().getWindow().getDecorView();
        String more = ResourceUtils.getString(R.string.DzCommon_printer_more_information);
        // The row may appear after the printer answers, so the test waits before clicking.
        PrinterStandIn.waitFor(() -> PrinterStandIn.clickableFor(root, more) != null);
        PrinterStandIn.clickableFor(root, more).performClick();
        // This width text arrives with the printer's answer, so it marks the details as read.
        PrinterStandIn.waitFor(() -> PrinterStandIn.showsText(root, "384px, 48 mm"));
        return root;
    }

    @Test
    public void detailsShowThePrinterAndDarknessIsSetOnIt() throws Exception {
        View root = openDetails(false);
        // The dpi row, like the width row, shows a value read from the connected printer.
        assertNotNull(PrinterStandIn.findText(root, "203 DPI"));
        View row = PrinterStandIn.findText(root, ResourceUtils.getString(R.string.dzp_print_printDarkness));
        while (row != null && row.findViewById(R.id.img_add) == null) row = (View) row.getParent();
        // The climb stops at the first ancestor holding the plus button, that is, the darkness
        // row.
        assertNotNull(row);
        int before = printer.fake.darkness;
        row.findViewById(R.id.img_add).performClick();
        PrinterStandIn.waitFor(() -> printer.fake.darkness != before);
        // One click raises the printer's darkness by exactly one step.
        assertTrue(printer.fake.darkness == before + 1);
    }

    /** With the promo code accepted (the dialog's hasZuoBi, as its caller passes it), the details lead to the printer's debug counters. */
    @Test
    public void debugCountersAreReadFromThePrinter() throws Exception {
        printer.fake.counters = new int[]{2400, 2000, 400, 7}; // work, print and blank lines, pages
        View root = openDetails(true);
        // The details list is the ListView holding the width row.
        android.widget.ListView details = (android.widget.ListView) rowOf(root, "384px, 48 mm").getParent();
        View debug = null; // the last rows, scrolled to
        // Rows are built from the adapter because the list lays out only the rows on screen, and
        // the debug row is among the last.
        for (int i = 0; i < details.getAdapter().getCount() && debug == null; i++) {
            View row = details.getAdapter().getView(i, null, details);
            if (PrinterStandIn.findText(row, "调试信息（1级作弊）") != null) debug = row;
        }
        assertNotNull(debug);
        debug.performClick();
        // the rows show the cached values at once; the printer's counters arrive with its answer
        PrinterStandIn.waitFor(() -> PrinterStandIn.showsText(root, "打印页数") && PrinterStandIn.showsText(rowOf(root, "打印页数"), "7"));
        View pages = rowOf(root, "打印页数");
        assertTrue(PrinterStandIn.showsText(pages, "7"));
    }
}
