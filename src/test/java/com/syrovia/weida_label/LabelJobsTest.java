/*
 * Robolectric tests of weida_label's label jobs, driven through the shared VersionFlows and
 * VersionScreens helpers with this version's activity and fragment classes. Both print tests first
 * save a label bound to data rows. They then call printPageWithPickedCopies, which connects the
 * printer, picks Apple and Plum and sets Plum to three copies. Each test presses print, waits on
 * copiesPrinted, and quits the printer in a finally block so its threads stop even when an assert
 * fails. The last test feeds the preview an unreadable data file.
 */
package com.syrovia.weida_label;

import static com.syrovia.weida.VersionFlows.tapRow;
import static com.syrovia.weida.VersionScreens.follow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import com.syrovia.android.weida.R;
import com.syrovia.data.DzPrinterInfo;
import com.syrovia.manager.DzPrinterManager;
import com.syrovia.manager.PrinterStandIn;
import com.syrovia.printer.IDzPrinter;

import com.syrovia.common.FileUtils;
import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.editor.label.view.LabelView;
import com.syrovia.weida.VersionFlows;
import com.syrovia.weida.VersionScreens;
import com.syrovia.weida_label.main.CreateNewLabelActivity;
import com.syrovia.weida_label.main.DataSelectPreViewActivity;
import com.syrovia.weida_label.main.DataSetPrintNumActivity;
import com.syrovia.weida_label.main.HomeFragment;
import com.syrovia.weida_label.main.MainActivity;
import com.syrovia.weida_label.main.MyApplication;
import com.syrovia.weida_label.main.PrintListActivity;
import com.syrovia.weidacore.main.EditorActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.resources2.ViewIds;
import app.storage.AppPaths;

import java.io.File;
import java.nio.file.Files;

/**
 * Version B's label jobs from its MainActivity: its new-label page opens the main program's editor
 * with the new label, which is saved; a label bound to data rows is previewed from Home, and its
 * print screen prints the picked rows as many times as their copy counts say.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class LabelJobsTest {

    @Before
    public void agreed() {
        VersionScreens.agreed();
    }

    @Test
    public void newLabelOpensInTheEditorAndIsSaved() {
        // The helper walks from Home to the new-label screen and returns the editor that opened.
        EditorActivity editor = VersionFlows.newLabelInEditor(MainActivity.class, HomeFragment.class, CreateNewLabelActivity.class);
        LabelView labelView = editor.findViewById(ViewIds.labelview_editor);
        LabelControl label = labelView.getLabelControl();
        // A Text control is added, so the saved label has content; the control's kind is given by
        // name.
        label.addChild(label.createControl("Text"));
        VersionFlows.save(editor);
        // Saving must leave a file at the path the label view reports.
        assertTrue(FileUtils.isExistingFile(labelView.getFileName()));
    }

    @Test
    public void homePreviewsTheDataRows() throws Exception {
        VersionFlows.homePreviewPicksARow(MainActivity.class, HomeFragment.class, CreateNewLabelActivity.class, DataSelectPreViewActivity.class);
    }

    @Test
    public void printScreenPrintsPickedRowsByTheirCopyCounts() throws Exception {
        // Prepares the saved label with data rows that Home's print button opens.
        VersionFlows.savedLabelWithRows(MainActivity.class, HomeFragment.class, CreateNewLabelActivity.class);
        PrinterStandIn printer = new PrinterStandIn();
        try {
            PrintListActivity print = printPageWithPickedCopies();

            print.findViewById(R.id.btn_print).performClick();
            // The first wait ends once a copy has gone out and the fragment tagged
            // PrinterProgressFragment is gone, meaning the print screen's side of the job is over.
            PrinterStandIn.waitFor(() -> printer.copiesPrinted() >= 1
                    && print.getSupportFragmentManager().findFragmentByTag("PrinterProgressFragment") == null);
            PrinterStandIn.waitFor(() -> printer.copiesPrinted() >= 4); // each row's page is sent by the printer's own threads
            // Idling after reaching four lets any surplus copy arrive, so the exact count of 4
            // (Apple 1 + Plum 3) also catches over-printing.
            PrinterStandIn.idleFor(500);
            assertEquals("Apple once and Plum three times", 4, printer.copiesPrinted());
        } finally {
            printer.quit();
        }
    }

    @Test
    public void printScreenPrintsThePageCountOnceDifferentCopiesIsOffAgain() throws Exception {
        VersionFlows.savedLabelWithRows(MainActivity.class, HomeFragment.class, CreateNewLabelActivity.class);
        PrinterStandIn printer = new PrinterStandIn();
        try {
            PrintListActivity print = printPageWithPickedCopies();
            VersionFlows.switchOn(print.getWindow().getDecorView(), R.string.tip_diffrent_number_copies); // off again

            print.findViewById(R.id.btn_print).performClick();
            PrinterStandIn.waitFor(() -> printer.copiesPrinted() >= 1
                    && print.getSupportFragmentManager().findFragmentByTag("PrinterProgressFragment") == null);
            // There is no larger count to wait for here, so the longer idle is what shows no
            // copies beyond the expected 2 arrive.
            PrinterStandIn.idleFor(3000);
            assertEquals("the pages of the page count (those left from the current page), not Apple once and Plum three times", 2, printer.copiesPrinted());
        } finally {
            printer.quit();
        }
    }

    @Test
    public void anUnreadableDataFileOpensNoPreview() throws Exception {
        MainActivity main = VersionFlows.mainOn(MainActivity.class, R.id.btn_main);
        File bad = new File(AppPaths.DATA_DIR, "broken.xlsx");
        // Four bytes that do not form a spreadsheet.
        Files.write(bad.toPath(), new byte[]{0, 1, 2, 3});
        DataSelectPreViewActivity.start(main, bad.getPath(), null, DataSelectPreViewActivity.PreViewType.SingleSelect, null, null);
        // The file is removed right after start returns, so the check relies on start having
        // judged the file by then.
        bad.delete();
        // No activity may be started from main for a file that cannot be read.
        assertNull(VersionScreens.nextStarted(main));
    }

    /** Version B's print screen, reached from Home with the printer connected, where Apple is picked once and Plum three times. */
    private static PrintListActivity printPageWithPickedCopies() throws Exception {
        MainActivity main = VersionFlows.mainOn(MainActivity.class, R.id.btn_main);
        // Connecting before opening the print screen means it opens with a connected printer; the
        // wait is needed because connecting finishes later.
        DzPrinterManager.setCurrPrinter(new DzPrinterInfo(PrinterStandIn.NAME, PrinterStandIn.MAC, IDzPrinter.AddressType.SPP.value()));
        PrinterStandIn.waitFor(() -> DzPrinterManager.getCurrPrinterState() == IDzPrinter.PrinterState.Connected);
        // Home's function button at index 2 is its print button.
        VersionFlows.functionButton(VersionScreens.fragment(main, HomeFragment.class).getView(), 2).performClick(); // "print"
        PrintListActivity print = follow(main, PrintListActivity.class);
        // The different-copies switch is turned on before rows are picked; after the preview, the
        // test expects the per-row count screen.
        VersionFlows.switchOn(print.getWindow().getDecorView(), R.string.tip_diffrent_number_copies);
        VersionScreens.tap(VersionScreens.laidOut(print), R.string.tip_seelecte_page_number);

        DataSelectPreViewActivity preview = follow(print, DataSelectPreViewActivity.class);
        RecyclerView rows = preview.findViewById(R.id.recycler_view);
        tapRow(rows, 1); // Apple
        tapRow(rows, 3); // Plum
        preview.findViewById(R.id.option_ok).performClick();

        DataSetPrintNumActivity counts = follow(preview, DataSetPrintNumActivity.class);
        RecyclerView countRows = counts.findViewById(R.id.recycler_view);
        // Layout must run first, since findViewByPosition returns null for rows not yet laid out.
        VersionScreens.laidOut(counts);
        // Two taps on the add button raise Plum's count from 1 to 3.
        for (int i = 0; i < 2; i++) countRows.getLayoutManager().findViewByPosition(2).findViewById(R.id.img_add).performClick(); // Plum x3
        // Confirms the counts. The idle runs the queued work, so the preview has been told to
        // finish before the assert.
        counts.onTitleOptionClick(null);
        VersionScreens.idle();
        assertTrue(preview.isFinishing());
        return print;
    }
}
