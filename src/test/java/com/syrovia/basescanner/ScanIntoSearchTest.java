/*
 * Two Robolectric tests drive a scan into a data search box from start to end. Each writes a CSV
 * under AppPaths.DATA_DIR, opens the screen that previews it, waits for the rows to load, points
 * the scankit.frame system property at a QR PNG from ScanSupport, presses the scan button, answers
 * the permission request and shows the started HuaWeiCaptureActivity, then checks the search text
 * and the row count. The system property, the editor controller and the written files all outlive
 * a test, so @After undoes each of them.
 */
package com.syrovia.basescanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import app.res.ViewIds;
import app.storage.AppPaths;

import com.syrovia.basescanner.android.HuaWeiCaptureActivity;
import com.syrovia.common.DzApplication;
import com.syrovia.common.DzCommonStrings;
import com.syrovia.editor.label.control.ContentControl;
import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.editor.label.control.TextControl;
import com.syrovia.editor.label.manager.LabelViewSettings;
import com.syrovia.view.DzActivity;
import com.syrovia.view.ResourceUtils;
import com.syrovia.weidabase.main.DataListActivity;
import com.syrovia.weidacore.main.EditorActivity;
import com.syrovia.weidacore.main.MyApplication;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * Scanning into a data search box: the scan button beside the search box of a data file's
 * preview (Setting -> data files) or of the editor's page picker for a label bound to data opens
 * the capture screen, whose camera (the scan kit stand-in) sees the frame named by scankit.frame;
 * the code's text becomes the search and only the matching rows stay.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class ScanIntoSearchTest {
    private ActivityController<EditorActivity> editorScreen;

    @Before
    public void agreed() {
        // Runs before each test, so every screen built afterwards sees isFirstStart stored as
        // false.
        DzApplication.prefs.put(ResourceUtils.getString(DzCommonStrings.isFirstStart), Boolean.FALSE);
    }

    @After
    public void noFrame() {
        // Cleared so a frame path set by one test is never seen by a later test.
        System.clearProperty("scankit.frame");
        // onDestroy takes the editor's handler off the share server's static list and removes its guide overlay
        if (editorScreen != null) editorScreen.pause().stop().destroy();
        // the app's folders outlive the test: later tests' file and template lists must not see these
        new File(AppPaths.DATA_DIR, "goods.csv").delete();
        // Both tests' files are deleted after either test, whether or not it wrote them; deleting
        // a missing file just returns false.
        new File(AppPaths.DATA_DIR, "shelves.csv").delete();
        new File(AppPaths.TEMPLATE_DIR + "shelf-search.wdfx").delete();
    }

    @Test
    public void scannedCodeFiltersTheDataFilePreview() throws Exception {
        // Empties DATA_DIR first so the list holds only goods.csv, which the wait for exactly one
        // item depends on; listFiles gives null when the folder is missing, hence the empty array.
        File[] left = new File(AppPaths.DATA_DIR).listFiles();
        for (File f : left == null ? new File[0] : left) f.delete();
        Files.write(new File(AppPaths.DATA_DIR, "goods.csv").toPath(),
                "name,price\nApple,3\nPear,4\nPlum,5\n".getBytes(StandardCharsets.UTF_8));

        DataListActivity screen = Robolectric.buildActivity(DataListActivity.class).setup().get();
        RecyclerView files = screen.findViewById(ViewIds.data_recyclerview);
        // The list may fill after setup, so waitFor polls the count while running the main looper,
        // for up to 20 s.
        ScanSupport.waitFor(() -> files.getAdapter().getItemCount() == 1);
        // A RecyclerView makes no view holders until it is measured and laid out, so this pass has
        // to come before position 0 is looked up.
        layout(files);
        files.findViewHolderForAdapterPosition(0).itemView.findViewById(ViewIds.data_file_item_view).performClick();
        ScanSupport.idle();
        DialogFragment dialog = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("DataItemPreviewDialog");
        assertNotNull("no preview", dialog);
        View preview = dialog.getDialog().getWindow().getDecorView();
        RecyclerView rows = preview.findViewById(ViewIds.data_item_recycler);
        // 4 is the header row plus Apple, Pear and Plum.
        ScanSupport.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 4);

        System.setProperty("scankit.frame", ScanSupport.qrPng("Pear").getPath());
        preview.findViewById(ViewIds.img_scan).performClick();
        // The scan button asks for permissions before starting capture; nextStartedController then
        // skips any permission-request intents on its way to the capture activity.
        ScanSupport.allowRequestedPermissions(screen);
        HuaWeiCaptureActivity capture = ScanSupport.nextStarted(screen, HuaWeiCaptureActivity.class);
        ScanSupport.idle();
        // A finishing capture screen shows it closed itself after reading the code.
        assertTrue(capture.isFinishing());

        assertEquals("Pear", ((EditText) preview.findViewById(ViewIds.edit_search)).getText().toString());
        // The search "Pear" leaves 2 of the 4 rows.
        assertEquals("the header row and Pear", 2, rows.getAdapter().getItemCount());
    }

    @Test
    public void scannedCodeFiltersTheEditorsPagePicker() throws Exception {
        File data = new File(AppPaths.DATA_DIR, "shelves.csv");
        Files.write(data.toPath(), "shelf\nA-01\nB-07\nC-12\n".getBytes(StandardCharsets.UTF_8));
        // An in-memory 40 by 20 label with one text control that takes its content from the
        // [shelf] column of shelves.csv, saved as a template so the editor can open it by path.
        LabelControl label = LabelControl.create(null, new LabelViewSettings(true));
        label.setLabelWidth(40f);
        label.setLabelHeight(20f);
        TextControl text = (TextControl) label.createControl("Text");
        text.setContentType(ContentControl.ContentType.Excel);
        text.setDataColumnName("[shelf]");
        label.addChild(text);
        label.setDataFile(data.getPath());
        String path = AppPaths.TEMPLATE_DIR + "shelf-search.wdfx";
        // The editor opens the label from this path, so nothing after this line works unless
        // saveToFile reports the write succeeded.
        assertTrue(label.saveToFile(path, false));

        DzActivity host = Robolectric.buildActivity(DzActivity.class).setup().get();
        EditorActivity.startEditorForFile(host, path);
        // The controller is kept so @After can pause, stop and destroy the editor.
        editorScreen = ScanSupport.nextStartedController(host, EditorActivity.class);
        EditorActivity editor = editorScreen.get();
        // A null view is passed to the page button's handler, which is expected to open the
        // DataSelectPreviewDialog checked below.
        editor.onEditorPageClick(null);
        ScanSupport.idle();
        DialogFragment dialog = (DialogFragment) editor.getSupportFragmentManager().findFragmentByTag("DataSelectPreviewDialog");
        assertNotNull("no page picker", dialog);
        View picker = dialog.getDialog().getWindow().getDecorView();
        RecyclerView rows = picker.findViewById(ViewIds.data_item_recycler);
        // 4 is the header row plus A-01, B-07 and C-12.
        ScanSupport.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 4);

        System.setProperty("scankit.frame", ScanSupport.qrPng("B-07").getPath());
        picker.findViewById(ViewIds.img_scan).performClick();
        ScanSupport.allowRequestedPermissions(editor);
        ScanSupport.nextStarted(editor, HuaWeiCaptureActivity.class);
        ScanSupport.idle();

        assertEquals("B-07", ((EditText) picker.findViewById(ViewIds.edit_search)).getText().toString());
        // The search "B-07" leaves the header and one matching row.
        assertEquals("the header row and B-07", 2, rows.getAdapter().getItemCount());
    }

    /**
     * Measures and lays out the view at a fixed 1080 x 1920 px, with EXACTLY specs, so its
     * children get sizes and positions.
     */
    private static void layout(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }
}
