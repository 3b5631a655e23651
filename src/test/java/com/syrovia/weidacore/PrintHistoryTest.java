/*
 * Checks the print history under Robolectric. A label saved and printed from Home to a FakePrinter
 * must leave exactly one history file. The history screen, reached through Setting, can then
 * reprint the label, open it in the editor, refuse to edit it once its file is gone, or delete the
 * record. Before each test, history recording is turned on, returning to the previously printed
 * label is turned off, the history directory is emptied and the printer is attached. Afterwards
 * the printer manager is shut down, the printer detached and both settings restored.
 */
package com.syrovia.weidacore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.syrovia.cloud.print.DzPrinterManager;
import com.syrovia.common.FileUtils;
import com.syrovia.common.PathUtils;
import com.syrovia.editor.label.manager.LabelViewSettings;
import com.syrovia.printer.IDzPrinter;
import com.syrovia.stub.printer.FakePrinter;
import com.syrovia.view.ResourceUtils;
import com.syrovia.weidacore.fragment.SettingFragment;
import com.syrovia.weidacore.main.EditorActivity;
import com.syrovia.weidacore.main.MainActivity;
import com.syrovia.weidacore.main.MyApplication;
import com.syrovia.weidacore.main.PrintHistoryActivity;
import com.syrovia.weidacore.main.PrintHistoryTemplateActivity;
import com.syrovia.weidacore.main.PrintLabelActivity;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.resources2.StringIds;
import app.resources2.ViewIds;
import app.storage.AppPaths;
import editor.menu.MenuTestSupport;

/**
 * A label printed from Home to the printer stand-in is kept in the print history (Setting -> print
 * history), from where it is printed again, opened in the editor or deleted.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class PrintHistoryTest {
    /**
     * Collects every page sent to it; reprint compares its page count before and after each print.
     */
    final FakePrinter fake = new FakePrinter();
    /**
     * JUnit builds a new instance for each test, so these fields capture the settings before setUp
     * changes them.
     */
    final boolean recordPrintHistory = LabelViewSettings.defaultInstance.isRecordPrintHistory();
    final boolean returnPreviousPrinted = LabelViewSettings.defaultInstance.isReturnPreviousPrinted();

    @Before
    public void setUp() throws Exception {
        AppScreens.agreed();
        LabelViewSettings.defaultInstance.setRecordPrintHistory(true);
        LabelViewSettings.defaultInstance.setReturnPreviousPrinted(false);
        // Removes every day folder in the history so records() starts from zero. A missing
        // directory makes listFiles return null, which is treated as empty.
        File[] days = new File(AppPaths.HISTORY_DIR).listFiles();
        for (File day : days == null ? new File[0] : days) PathUtils.delete(day.getPath());
        PrintToPrinterTest.attach(fake);
    }

    @After
    public void quit() {
        // The manager is shut down before the printer is detached.
        DzPrinterManager.fini();
        fake.detach();
        // the settings outlive the test
        LabelViewSettings.defaultInstance.setRecordPrintHistory(recordPrintHistory);
        LabelViewSettings.defaultInstance.setReturnPreviousPrinted(returnPreviousPrinted);
    }

    /** Saves a label, prints it from Home and waits for its history record; returns its file. */
    String printFromHome() throws Exception {
        String file = HomeJobsTest.savedLabel(false).getFileName();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The printer is connected before Home's print button opens the print screen.
        PrintToPrinterTest.connect();
        HomeJobsTest.home(main).getView().findViewById(ViewIds.layout_function_print).performClick();
        AppScreens.idle();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(PrintLabelActivity.class.getName(), next.getComponent().getClassName());
        PrintLabelActivity print = Robolectric.buildActivity(PrintLabelActivity.class, next).setup().get();
        // Gives the print screen 100 ms of posted work before print is pressed.
        AppScreens.idleFor(100);
        print.findViewById(ViewIds.btn_label_print).performClick();
        // First waits for a page and for the printer to be back in Connected, then separately for
        // exactly one history record.
        PrintToPrinterTest.waitFor(() -> fake.getPages().size() >= 1
                && DzPrinterManager.getCurrPrinterState() == IDzPrinter.PrinterState.Connected);
        PrintToPrinterTest.waitFor(() -> records() == 1);
        return file;
    }

    /**
     * Counts, across all day folders, the files whose name contains "#1#" and ends with
     * ".png_dtmp". File.list returns null for an entry that is not a directory, which counts as
     * zero.
     */
    static int records() {
        int n = 0;
        File[] days = new File(AppPaths.HISTORY_DIR).listFiles();
        for (File day : days == null ? new File[0] : days) {
            String[] names = day.list((d, name) -> name.contains("#1#") && name.endsWith(".png_dtmp"));
            n += names == null ? 0 : names.length;
        }
        return n;
    }

    /** Setting -> print history, with the day's records laid out. */
    static PrintHistoryActivity openHistory() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppScreens.idle();
        main.findViewById(ViewIds.btn_setting).performClick();
        AppScreens.idle();
        // The last SettingFragment in the manager's list is used, and it must exist, since its
        // view is searched for the list below.
        Fragment setting = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof SettingFragment) setting = f;
        }
        ListView list = findList(setting.getView());
        // The list has no row views until it is measured and laid out, so the title row could not
        // be found without this.
        layout(list);
        String title = ResourceUtils.getString(StringIds.wd_printing_history);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // A row holding the history title is tapped on its clickable view. If none is found,
            // the tap goes through the list's item click with the row's position and id.
            if (AppScreens.findText(row, title) != null) {
                View tap = AppScreens.clickableFor(row, title);
                if (tap != null) {
                    tap.performClick();
                } else {
                    int position = list.getPositionForView(row);
                    list.performItemClick(row, position, list.getItemIdAtPosition(position));
                }
            }
        }
        AppScreens.idle();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertNotNull("the history opens", next);
        assertEquals(PrintHistoryActivity.class.getName(), next.getComponent().getClassName());
        PrintHistoryActivity history = Robolectric.buildActivity(PrintHistoryActivity.class, next).setup().get();
        RecyclerView labels = history.findViewById(ViewIds.recycler_label);
        // Records may arrive after setup, so the test waits for at least one item, then lays out
        // the window so recordButton finds a row.
        PrintToPrinterTest.waitFor(() -> labels.getAdapter().getItemCount() > 0);
        layout(history.getWindow().getDecorView());
        return history;
    }

    static View recordButton(PrintHistoryActivity history, int id) {
        RecyclerView labels = history.findViewById(ViewIds.recycler_label);
        layout(history.getWindow().getDecorView());
        // Child 0 is the first laid-out row, so every button comes from the first record. The
        // layout just before gives the RecyclerView its rows.
        return labels.getChildAt(0).findViewById(id);
    }

    static void layout(View root) {
        // Exact specs give the tree a fixed 1080 by 6000 pixel size, tall enough for several rows
        // to be created.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 6000);
    }

    static ListView findList(View v) {
        // Depth-first in child order; the first ListView in tree order wins, and null means none.
        if (v instanceof ListView) return (ListView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) v).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The history's first record, opened on its print screen. */
    static PrintHistoryTemplateActivity openReprint() throws Exception {
        PrintHistoryActivity history = openHistory();
        recordButton(history, ViewIds.item_history_label_print).performClick();
        AppScreens.idle();
        Intent next = shadowOf(history).getNextStartedActivity();
        assertEquals(PrintHistoryTemplateActivity.class.getName(), next.getComponent().getClassName());
        PrintHistoryTemplateActivity reprint = Robolectric.buildActivity(PrintHistoryTemplateActivity.class, next).setup().get();
        // Gives the reprint screen 100 ms of posted work before it is used.
        AppScreens.idleFor(100);
        return reprint;
    }

    /** Taps print on the record's print screen; returns the one page the printer got. */
    FakePrinter.Page reprint(PrintHistoryTemplateActivity reprint) throws Exception {
        // Pages are counted before the tap, and exactly one new page is expected. For example,
        // with 1 page before, there must be 2 after, and index 1 is returned.
        int before = fake.getPages().size();
        reprint.findViewById(ViewIds.btn_history_print).performClick();
        PrintToPrinterTest.waitFor(() -> fake.getPages().size() > before
                && DzPrinterManager.getCurrPrinterState() == IDzPrinter.PrinterState.Connected);
        assertEquals(before + 1, fake.getPages().size());
        return fake.getPages().get(before);
    }

    @Test
    public void printedLabelIsPrintedAgainFromTheHistory() throws Exception {
        printFromHome();
        reprint(openReprint());
    }

    @Test
    public void typedVerticalOffsetIsPrintedFromTheHistory() throws Exception {
        printFromHome();
        // The height of an unchanged reprint is the baseline for the offset below.
        int lines = reprint(openReprint()).height;
        PrintHistoryTemplateActivity reprint = openReprint();
        // Taps the value of the vertical offset row, and 5 is typed into what it opens.
        PrintToPrinterTest.tap(reprint, ResourceUtils.getString(StringIds.wdvc_print_vertical_offset), ViewIds.listitem_value);
        MenuTestSupport.enter(reprint, "5");
        // 5 mm at 203 dots per inch is 5 / 25.4 × 203 ≈ 39.96, which rounds to the 40 extra lines
        // expected.
        assertEquals("5 mm more lines at the top, at 203 dpi", lines + 40, reprint(reprint).height);
    }

    @Test
    public void printScreenRestartedAfterTheAppWasKilledPrintsTheRecord() throws Exception {
        printFromHome();
        Intent intent = openReprint().getIntent();
        // The static field is cleared through reflection, so the screen rebuilt from the same
        // intent has only what the intent carries to find its record.
        Field pending = PrintHistoryTemplateActivity.class.getDeclaredField("pendingHistoryInfo");
        pending.setAccessible(true);
        pending.set(null, null); // the app's process was killed in the background, its statics are gone
        PrintHistoryTemplateActivity again = Robolectric.buildActivity(PrintHistoryTemplateActivity.class, intent).setup().get();
        AppScreens.idleFor(100);
        reprint(again);
    }

    @Test
    public void recordOpensItsLabelInTheEditor() throws Exception {
        String file = printFromHome();
        PrintHistoryActivity history = openHistory();
        recordButton(history, ViewIds.item_history_label_edit).performClick();
        AppScreens.idle();
        assertNull("no 'label does not exist' alert",
                AppScreens.findText(history.getWindow().getDecorView(), ResourceUtils.getString(StringIds.wd_tip_label_not_exist)));
        // The editor must be the next started screen, and the label file must still exist.
        assertEquals(EditorActivity.class.getName(), AppScreens.nextStarted(history));
        assertTrue(FileUtils.isExistingFile(file));
    }

    @Test
    public void recordOfADeletedLabelCannotBeEdited() throws Exception {
        String file = printFromHome();
        // Only the label file is removed; its history record stays.
        new File(file).delete();
        PrintHistoryActivity history = openHistory();
        recordButton(history, ViewIds.item_history_label_edit).performClick();
        AppScreens.idle();
        assertNotNull(AppScreens.findText(history.getWindow().getDecorView(), ResourceUtils.getString(StringIds.wd_tip_label_not_exist)));
        // No screen may start once the alert shows.
        assertNull(AppScreens.nextStarted(history));
    }

    @Test
    public void historyOfOneLabelKeepsTheOtherLabelsOfItsDays() throws Exception {
        // a day with a record of another label and a side file whose name holds the filter
        File day = new File(AppPaths.HISTORY_DIR, "20240115");
        // This day folder holds a record of another label and Mine.txt, whose name contains the
        // name of the label being looked for.
        day.mkdirs();
        File other = new File(day, "20240115-101010-123#1#1#Local##T1#Other#Normal#40#30#Gap#3#255#255#0#0.png_dtmp");
        assertTrue(other.createNewFile());
        assertTrue(new File(day, "Mine.txt").createNewFile());
        // an older day with a record of the label looked for
        File older = new File(AppPaths.HISTORY_DIR, "20240114");
        older.mkdirs();
        // Only the older folder holds a record of the label being looked for.
        assertTrue(new File(older, "20240114-101010-123#1#1#Local##T2#Mine#Normal#40#30#Gap#3#255#255#0#0.png_dtmp").createNewFile());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Opens the history for the single label at this path rather than through Setting.
        PrintHistoryActivity.launch(main, "/labels/Mine.wdfx", null);
        PrintHistoryActivity history = Robolectric.buildActivity(PrintHistoryActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        RecyclerView labels = history.findViewById(ViewIds.recycler_label);
        // Once items load, the other label's file must still exist: loading one label's history
        // leaves other files of its days in place.
        PrintToPrinterTest.waitFor(() -> labels.getAdapter().getItemCount() > 0);
        assertTrue("the other label's record is kept", other.exists());
    }

    @Test
    public void deletedRecordLeavesTheHistoryEmpty() throws Exception {
        printFromHome();
        PrintHistoryActivity history = openHistory();
        // The delete button only asks first; the record must still exist until the confirm button
        // in the shown prompt is pressed.
        recordButton(history, ViewIds.item_history_label_delete).performClick();
        AppScreens.idle();
        View delete = AppScreens.clickableFor(history.getWindow().getDecorView(),
                ResourceUtils.getString(StringIds.wd_delete_print_history));
        assertNotNull("the delete is confirmed first", delete);
        assertEquals(1, records());
        delete.performClick();
        // Deletion is complete once no record file is left and the empty view shows.
        PrintToPrinterTest.waitFor(() -> records() == 0
                && history.findViewById(ViewIds.history_empty_view).getVisibility() == View.VISIBLE);
    }
}
