package com.syrovia.weidabase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import app.res.StringResources;
import app.res.ViewIds;
import app.storage.AppPaths;

import com.syrovia.common.DzApplication;
import com.syrovia.common.DzCommonStrings;
import com.syrovia.editor.label.control.ContentControl;
import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.editor.label.control.TextControl;
import com.syrovia.editor.label.manager.LabelViewSettings;
import com.syrovia.view.ResourceUtils;
import com.syrovia.weidacore.main.BasePrintActivity;
import com.syrovia.weidacore.main.MyApplication;
import com.syrovia.weidacore.main.PrintLabelActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Different copies per row (print screen of a label bound to a data file): the rows picked in the
 * row dialog and the copies set for each in the copies dialog become the pages to print; the row
 * dialog's search keeps the rows that hold every word typed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class PrintRowsCopiesTest {

    @After
    public void closeScreens() {
        Screens.closeAll();
    }

    @After
    public void removeDataFile() {
        // the data folder outlives the test's application: the csv made for it is not left to later tests
        new File(AppPaths.DATA_DIR, "fruit.csv").delete();
    }

    private static void settle() {
        // This runs the looper's tasks, delayed ones included, up to 200 ms of its clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    /** The print screen of a label bound to fruit.csv (Apple, Pear, Plum), its different-copies switch turned on. */
    private static PrintLabelActivity printScreenWithCopiesSwitchedOn() throws Exception {
        DzApplication.prefs.put(ResourceUtils.getString(DzCommonStrings.isFirstStart), Boolean.FALSE);
        Application app = RuntimeEnvironment.getApplication();
        File csv = new File(AppPaths.DATA_DIR, "fruit.csv");
        // A header line and three rows. In the dialogs the header takes position 0 and the rows
        // follow at 1 to 3.
        Files.write(csv.toPath(), "name\nApple\nPear\nPlum\n".getBytes(StandardCharsets.UTF_8));
        LabelControl label = LabelControl.create(null, new LabelViewSettings(true));
        label.setLabelWidth(40f);
        label.setLabelHeight(20f);
        TextControl text = (TextControl) label.createControl("Text");
        // The text control takes its content from the data file's name column.
        text.setContentType(ContentControl.ContentType.Excel);
        text.setDataColumnName("[name]");
        label.addChild(text);
        label.setDataFile(csv.getPath());
        File saved = new File(app.getCacheDir(), "fruit.wdfx");
        // The label is saved to the cache folder because the print screen opens a label by its
        // path.
        assertTrue(label.saveToFile(saved.getPath(), false));

        // The launch is only recorded; the screen is built from the recorded intent.
        PrintLabelActivity.launch(app, null, saved.getPath(), false, null);
        PrintLabelActivity print = Screens.open(Robolectric.buildActivity(PrintLabelActivity.class, shadowOf(app).getNextStartedActivity()));
        settle(); // the settings list is filled a moment after the label is shown
        View root = print.getWindow().getDecorView();
        Screens.layout(root);
        View row = Screens.findText(root, ResourceUtils.getString(StringResources.wd_diffrent_number_copies));
        assertNotNull(Screens.texts(root), row);
        while (row.findViewById(ViewIds.listitem_switcher) == null) row = (View) row.getParent();
        // Switching it on opens the row dialog that the tests pick up next.
        row.findViewById(ViewIds.listitem_switcher).performClick();
        return print;
    }

    @Test
    public void searchKeepsTheRowsHoldingEveryWord() throws Exception {
        PrintLabelActivity print = printScreenWithCopiesSwitchedOn();
        View rows = Screens.dialog(print, "DataSelectPreviewDialog");
        RecyclerView list = rows.findViewById(ViewIds.data_item_recycler);
        ((EditText) rows.findViewById(ViewIds.edit_search)).setText("P");
        // Apple is not kept though it holds a lowercase p.
        assertEquals(3, list.getAdapter().getItemCount()); // the header, Pear, Plum
        ((EditText) rows.findViewById(ViewIds.edit_search)).setText("P um");
        assertEquals(2, list.getAdapter().getItemCount()); // the header, Plum
    }

    @Test
    public void pickedRowsWithTheirCopiesAreThePagesToPrint() throws Exception {
        PrintLabelActivity print = printScreenWithCopiesSwitchedOn();
        View root = print.getWindow().getDecorView();

        // rows: the header, then Apple, Pear, Plum; Apple and Plum are picked
        View rows = Screens.dialog(print, "DataSelectPreviewDialog");
        assertNotNull(rows);
        RecyclerView list = rows.findViewById(ViewIds.data_item_recycler);
        Screens.layout(rows);
        assertEquals(4, list.getAdapter().getItemCount());
        // Position 1 is Apple and position 3 is Plum. Position 0 is the header.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(ViewIds.data_item_view).performClick();
        // Laid out again, since the click may rebind the rows before Plum's holder is looked up.
        Screens.layout(rows);
        list.findViewHolderForAdapterPosition(3).itemView.findViewById(ViewIds.data_item_view).performClick();
        rows.findViewById(ViewIds.tip_dialog_right_btn).performClick();

        // copies: Plum (the second picked row, after the "all rows" header) is raised to 3
        View copies = Screens.dialog(print, "DataSetPrintNumberDialog");
        assertNotNull(copies);
        RecyclerView counts = copies.findViewById(ViewIds.recycler_view);
        Screens.layout(copies);
        // The copies dialog lists its header, then only the picked rows, Apple and Plum.
        assertEquals(3, counts.getAdapter().getItemCount());
        // Two taps raise Plum from 1 copy to 3.
        counts.findViewHolderForAdapterPosition(2).itemView.findViewById(ViewIds.img_add).performClick();
        Screens.layout(copies);
        counts.findViewHolderForAdapterPosition(2).itemView.findViewById(ViewIds.img_add).performClick();
        copies.findViewById(ViewIds.tip_dialog_right_btn).performClick();
        settle();

        // The pages to print are read from a private field of the base print screen by reflection.
        Field pages = BasePrintActivity.class.getDeclaredField("printNumbers");
        pages.setAccessible(true);
        // One entry per page, each a row number: Apple's row 1 once, Plum's row 3 three times.
        assertEquals(Arrays.asList(1, 3, 3, 3), (List<?>) pages.get(print));
        Screens.layout(root);
        // After the copies are set, the screen shows the picked-rows-and-copies summary.
        assertNotNull(Screens.findText(root, ResourceUtils.getString(StringResources.wd_selecte_page_numberber_copies)));
    }
}
