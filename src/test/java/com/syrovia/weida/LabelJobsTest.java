/*
 * Drives the app's label screens under Robolectric through the VersionFlows and VersionScreens
 * helpers. The editor test inserts a text element from the insert panel, then checks the child
 * count, the saved toast and the saved file. The two print tests first save a label with data
 * rows. printPageWithPickedCopies then connects PrinterStandIn and goes from Home's print button
 * through the page selection preview to the copy-count page, where Apple is set to 1 and Plum to
 * 3. Each print test then taps print and counts the copies the printer received. Each creates its
 * own PrinterStandIn and quits it in a finally block.
 */
package com.syrovia.weida;

import static com.syrovia.weida.VersionFlows.functionButton;
import static com.syrovia.weida.VersionFlows.tapRow;
import static com.syrovia.weida.VersionScreens.follow;
import static com.syrovia.weida.VersionScreens.idle;
import static com.syrovia.weida.VersionScreens.idleFor;
import static com.syrovia.weida.VersionScreens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.syrovia.android.weida.R;
import com.syrovia.common.FileUtils;
import com.syrovia.data.DzPrinterInfo;
import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.editor.label.view.LabelView;
import com.syrovia.manager.DzPrinterManager;
import com.syrovia.manager.PrinterStandIn;
import com.syrovia.printer.IDzPrinter;
import com.syrovia.view.ResourceUtils;
import com.syrovia.weida.base.MyListViewActivity;
import com.syrovia.weida.main.CreateNewLabelActivity;
import com.syrovia.weida.main.DataSelectPreViewActivity;
import com.syrovia.weida.main.DataSetPrintNumActivity;
import com.syrovia.weida.main.HomeFragment;
import com.syrovia.weida.main.MainActivity;
import com.syrovia.weida.main.MyApplication;
import com.syrovia.weidacore.fragment.EditorFunctionFragment;
import com.syrovia.weidacore.main.EditorActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import app.resources2.StringIds;
import app.resources2.ViewIds;

/**
 * Version A's label jobs from its MainActivity: a label is made on its new-label page and edited
 * in the editor; a label bound to data rows is previewed from Home, and its picked rows print by
 * the copy counts set from the print screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class LabelJobsTest {

    @Before
    public void agreed() {
        // The agreement is marked as given so no agreement dialog covers the screens these tests
        // tap through.
        VersionScreens.agreed();
    }

    /**
     * Saves a label bound to data rows by going through Home and the new-label page; the print
     * tests need it before they reach the print page.
     */
    static LabelControl savedLabelWithRows() throws Exception {
        return VersionFlows.savedLabelWithRows(MainActivity.class, HomeFragment.class, CreateNewLabelActivity.class);
    }

    static View home(MainActivity main) {
        // Home's root view, in which functionButton looks up buttons by index.
        return VersionScreens.fragment(main, HomeFragment.class).getView();
    }

    @Test
    public void newLabelIsEditedAndSaved() {
        EditorActivity editor = VersionFlows.newLabelInEditor(MainActivity.class, HomeFragment.class, CreateNewLabelActivity.class);
        LabelView labelView = editor.findViewById(ViewIds.labelview_editor);
        LabelControl label = labelView.getLabelControl();
        // Baseline taken before the insert, so the check below expects exactly one added element.
        int before = label.getChildCount();

        Fragment panel = null;
        // If several EditorFunctionFragment instances are attached, the last one in the manager's
        // list is used.
        for (Fragment f : editor.getSupportFragmentManager().getFragments()) {
            if (f instanceof EditorFunctionFragment) panel = f;
        }
        assertNotNull("the insert panel is open", panel);
        tap(panel.getView(), ResourceUtils.getString(StringIds.DzLabelEditor_str_text));
        // The insert is finished by posted work, so the looper is run for 100 ms before the count
        // is read.
        idleFor(100);
        assertEquals(before + 1, label.getChildCount());

        VersionFlows.save(editor);
        assertTrue(ShadowToast.showedToast(ResourceUtils.getString(StringIds.wd_tip_label_saved)));
        // Saving both shows the toast and writes the file whose name the LabelView reports.
        assertTrue(FileUtils.isExistingFile(labelView.getFileName()));
    }

    @Test
    public void homePreviewsTheDataRows() throws Exception {
        VersionFlows.homePreviewPicksARow(MainActivity.class, HomeFragment.class, CreateNewLabelActivity.class, DataSelectPreViewActivity.class);
    }

    @Test
    public void printScreenPrintsPickedRowsByTheirCopyCounts() throws Exception {
        savedLabelWithRows();
        // The printer object must exist before printPageWithPickedCopies, which connects to it and
        // waits for the Connected state.
        PrinterStandIn printer = new PrinterStandIn();
        try {
            MyListViewActivity print = printPageWithPickedCopies();

            print.findViewById(R.id.title_option_2).performClick(); // "print"
            // The first copy must arrive and the progress fragment must be gone, which marks the
            // end of the print job's dialog.
            PrinterStandIn.waitFor(() -> printer.copiesPrinted() >= 1
                    && print.getSupportFragmentManager().findFragmentByTag("PrinterProgressFragment") == null);
            PrinterStandIn.waitFor(() -> printer.copiesPrinted() >= 4); // each row's page is sent by the printer's own threads
            // After the count reaches 4 the test idles another 500 ms, so any extra copy would
            // surface and fail the exact check: 1 Apple + 3 Plum = 4.
            PrinterStandIn.idleFor(500);
            assertEquals("Apple once and Plum three times", 4, printer.copiesPrinted());
        } finally {
            // Quitting in finally also runs when an assertion fails.
            printer.quit();
        }
    }

    @Test
    public void pageSelectionSwitchedOffNoLongerPrints() throws Exception {
        savedLabelWithRows();
        PrinterStandIn printer = new PrinterStandIn();
        try {
            MyListViewActivity print = printPageWithPickedCopies();

            // switched off again: the shown page count (the 2 pages from the current one) is printed
            VersionFlows.switchOn(print.getWindow().getDecorView(), R.string.tip_diffrent_number_copies);
            // The same print button is now tapped with per-page copies switched off.
            print.findViewById(R.id.title_option_2).performClick(); // "print"
            PrinterStandIn.waitFor(() -> printer.copiesPrinted() >= 1
                    && print.getSupportFragmentManager().findFragmentByTag("PrinterProgressFragment") == null);
            // The wait lets any further copies arrive, so a count of 4 would fail the expected 2.
            PrinterStandIn.idleFor(500);
            assertEquals("the shown page count, not Apple once and Plum three times", 2, printer.copiesPrinted());
        } finally {
            printer.quit();
        }
    }

    /** Version A's print page, reached from Home with the printer connected, where Apple is picked once and Plum three times. */
    private static MyListViewActivity printPageWithPickedCopies() throws Exception {
        // Opens MainActivity on the btn_main tab, where Home and its function buttons are shown.
        MainActivity main = VersionFlows.mainOn(MainActivity.class, R.id.btn_main);
        DzPrinterManager.setCurrPrinter(new DzPrinterInfo(PrinterStandIn.NAME, PrinterStandIn.MAC, IDzPrinter.AddressType.SPP.value()));
        // Print is only tapped once the manager reports Connected, so the print page opens with a
        // connected printer.
        PrinterStandIn.waitFor(() -> DzPrinterManager.getCurrPrinterState() == IDzPrinter.PrinterState.Connected);
        functionButton(home(main), 2).performClick(); // "print"
        MyListViewActivity print = follow(main, MyListViewActivity.class); // the print settings are a page of it
        // "different copies per page" offers the page selection
        VersionFlows.switchOn(print.getWindow().getDecorView(), R.string.tip_diffrent_number_copies);
        // The row is tapped on a laid-out tree, because the page selection entry appears only
        // after the switch above is on.
        tap(VersionScreens.laidOut(print), R.string.tip_seelecte_page_number);

        DataSelectPreViewActivity preview = follow(print, DataSelectPreViewActivity.class);
        RecyclerView rows = preview.findViewById(R.id.recycler_view);
        // Indexes are adapter positions in the preview's RecyclerView.
        tapRow(rows, 1); // Apple
        tapRow(rows, 3); // Plum
        preview.findViewById(R.id.option_ok).performClick();

        DataSetPrintNumActivity counts = follow(preview, DataSetPrintNumActivity.class);
        RecyclerView countRows = counts.findViewById(R.id.recycler_view);
        // 1 header + 2 picked rows = 3 adapter items.
        assertEquals("the header and a copy count for each picked row", 3, countRows.getAdapter().getItemCount());
        // Layout is forced so findViewByPosition below returns a bound row rather than null.
        VersionScreens.laidOut(counts);
        // Position 2 is Plum's row after the header and Apple; each tap on img_add adds one, so
        // two taps take Plum from 1 to 3, while Apple keeps the 1 it is printed with.
        for (int i = 0; i < 2; i++) countRows.getLayoutManager().findViewByPosition(2).findViewById(R.id.img_add).performClick(); // Plum x3
        // Confirming sends the counts back; idle() lets the finishes run before the preview is
        // checked.
        counts.onTitleOptionClick(null);
        idle();
        assertTrue("the preview closes with the counts", preview.isFinishing());
        return print;
    }
}
