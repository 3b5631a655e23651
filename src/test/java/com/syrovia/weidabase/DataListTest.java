/*
 * Tests DataListActivity under Robolectric with the core MyApplication. Before each test the
 * first-start preference is set to false and the data folder is emptied, and after each test every
 * screen that Screens opened is closed. The first test drives a whole import through the chooser
 * result, then checks the list, the preview dialog's rows and a confirmed delete. The second
 * checks that deleting a.csv leaves data.csv in place. The third builds the list from the intent
 * that DataListActivity.launch started and checks that its type bar stays hidden across a
 * recreate.
 */
package com.syrovia.weidabase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.res.StringResources;
import app.res.ViewIds;
import app.storage.AppPaths;

import com.syrovia.common.DzApplication;
import com.syrovia.common.DzCommonStrings;
import com.syrovia.view.DzActivity;
import com.syrovia.view.ResourceUtils;
import com.syrovia.weidabase.main.DataListActivity;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/** Data files (Setting -> data files): a csv is imported from the file picker, listed, previewed and deleted. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class DataListTest {

    @After
    public void closeScreens() {
        Screens.closeAll();
    }

    @Before
    public void agreedBefore() {
        // Stores false under the isFirstStart key before any screen is built.
        DzApplication.prefs.put(ResourceUtils.getString(DzCommonStrings.isFirstStart), Boolean.FALSE);
        // the data folder outlives other tests' applications: start from an empty one
        File[] left = new File(AppPaths.DATA_DIR).listFiles();
        // listFiles gives null when the folder doesn't exist yet, and the empty array then skips
        // the loop; delete removes only files and empty folders.
        for (File f : left == null ? new File[0] : left) f.delete();
    }

    @Test
    public void importListPreviewDelete() throws Exception {
        // The csv sits in the cache dir, outside DATA_DIR, so passing the test means the import
        // copied it to stored.
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "goods.csv");
        Files.write(picked.toPath(), "name,price\nApple,3\nPear,4\n".getBytes(StandardCharsets.UTF_8));
        File stored = new File(AppPaths.DATA_DIR, "goods.csv");

        DataListActivity screen = Screens.open(Robolectric.buildActivity(DataListActivity.class));
        RecyclerView files = screen.findViewById(ViewIds.data_recyclerview);
        // The list starts empty only because the @Before hook cleared the folder.
        assertEquals(0, files.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, screen.findViewById(ViewIds.empty_view).getVisibility());

        // import: the file source dialog, "file" -> the system picker -> the picked csv
        screen.findViewById(ViewIds.import_file).performClick();
        View sources = Screens.dialog(screen, "ImportFileFragment");
        Screens.findText(sources, ResourceUtils.getString(StringResources.wb_select_file_source_file)).performClick();
        Screens.idle();
        ShadowActivity.IntentForResult chooser = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        // The chooser wraps the real GET_CONTENT request in its EXTRA_INTENT; the result is then
        // fed back with a file uri, the way a picker would answer.
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        shadowOf(screen).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // The import finishes after the result is received, so wait until the list holds exactly
        // one row.
        CloudStandIn.waitFor(() -> files.getAdapter().getItemCount() == 1);
        assertTrue(stored.isFile());
        assertEquals(View.GONE, screen.findViewById(ViewIds.empty_view).getVisibility());

        // preview: tapping the file shows its rows (the header row and the two goods)
        Screens.layout(files);
        // findViewHolderForAdapterPosition returns a holder only for rows that have been laid out,
        // which is why Screens.layout runs first.
        files.findViewHolderForAdapterPosition(0).itemView.findViewById(ViewIds.data_file_item_view).performClick();
        View preview = Screens.dialog(screen, "DataItemPreviewDialog");
        assertNotNull(preview);
        RecyclerView rows = preview.findViewById(ViewIds.data_item_recycler);
        // The adapter may be set after the dialog opens, so check it for null first; 3 rows are
        // the header plus Apple and Pear.
        CloudStandIn.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 3);
        Screens.layout(rows);
        assertEquals(3, rows.getChildCount());
        ((androidx.fragment.app.DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("DataItemPreviewDialog")).dismissNow();

        // delete: Edit, the file's delete button, confirm
        screen.findViewById(ViewIds.title_option).performClick();
        // The list is laid out again after Edit is tapped, so the row's delete button is reached
        // in its edit state.
        Screens.layout(files);
        files.findViewHolderForAdapterPosition(0).itemView.findViewById(ViewIds.layout_delete_btn).performClick();
        View content = screen.findViewById(android.R.id.content);
        // The confirm text is looked up under the activity's content view and clicked there.
        Screens.findText(content, ResourceUtils.getString(StringResources.wd_delete_data_file)).performClick();
        Screens.idle();
        assertFalse(stored.exists());
        assertEquals(0, files.getAdapter().getItemCount());
    }

    @Test
    public void deletingAFileKeepsFilesWhoseNamesContainItsName() throws Exception {
        File picked = new File(AppPaths.DATA_DIR, "a.csv");
        File other = new File(AppPaths.DATA_DIR, "data.csv");
        // Both files go straight into DATA_DIR; "data.csv" ends with "a.csv", the name being
        // deleted.
        for (File f : new File[]{picked, other}) Files.write(f.toPath(), "name\nApple\n".getBytes(StandardCharsets.UTF_8));

        DataListActivity screen = Screens.open(Robolectric.buildActivity(DataListActivity.class));
        RecyclerView files = screen.findViewById(ViewIds.data_recyclerview);
        screen.findViewById(ViewIds.title_option).performClick();
        Screens.layout(files);
        for (int i = 0; i < files.getChildCount(); i++) {
            View row = files.getChildAt(i);
            // The bracket matters: data.csv's row text ends in "a\n.csv]" but lacks "[a\n.csv]",
            // so only a.csv's delete button is pressed.
            if (Screens.texts(row).contains("[a\n.csv]")) row.findViewById(ViewIds.layout_delete_btn).performClick();
        }
        Screens.findText(screen.findViewById(android.R.id.content), ResourceUtils.getString(StringResources.wd_delete_data_file)).performClick();
        Screens.idle();

        assertFalse(picked.exists());
        assertTrue(other.exists());
        // Only data.csv's row is left.
        assertEquals(1, files.getAdapter().getItemCount());
    }

    @Test
    public void pdfOnlyListStaysPdfOnlyWhenRecreated() {
        DzActivity home = Screens.open(Robolectric.buildActivity(DzActivity.class));
        DataListActivity.launch(home, 1, null, false, null);
        // The list is built from the intent that launch started, so its extras are exactly what
        // launch put there.
        ActivityController<DataListActivity> list = Robolectric.buildActivity(DataListActivity.class, shadowOf(home).getNextStartedActivity());
        Screens.open(list);
        assertEquals(View.GONE, list.get().findViewById(ViewIds.fl_data_type_layout).getVisibility());

        // recreate destroys the activity and rebuilds it with the same intent and saved state; the
        // type bar must stay gone and the title must stay the pdf type's.
        list.recreate(); // e.g. the screen turned
        assertEquals(View.GONE, list.get().findViewById(ViewIds.fl_data_type_layout).getVisibility());
        assertEquals(ResourceUtils.getString(StringResources.wb_data_type_pdf), list.get().getTitle().toString());
    }
}
