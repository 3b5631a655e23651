/*
 * Drives the label editor under Robolectric to insert each kind of control that needs a further
 * screen or dialog, then checks the label's child count and the new control. Each test starts from
 * LabelEditingTest.newBlankLabel and picks an insert entry with tapInsert or an editor button. It
 * then answers the next step: a dialog's buttons, a faked photo-picker result, the activity
 * reached with follow, or a list filled from a local CloudServer. The logo and border tests call
 * startCloud first; the server stays in a static field across the class's tests and is stopped
 * once after them. The waitFor and chooseWhenDownloaded helpers advance the main looper while
 * polling, so lists can fill and downloads can land before a tap.
 */
package com.syrovia.weidacore;

import static com.syrovia.weidacore.LabelEditingTest.follow;
import static com.syrovia.weidacore.LabelEditingTest.newBlankLabel;
import static com.syrovia.weidacore.LabelEditingTest.tapInsert;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.syrovia.common.DzApplication;
import com.syrovia.common.FileUtils;
import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.ContentControl;
import com.syrovia.editor.label.control.ImageControl;
import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.editor.label.control.LogoControl;
import com.syrovia.editor.label.control.TableControl;
import com.syrovia.editor.label.control.TextControl;
import com.syrovia.editor.label.view.LabelView;
import com.syrovia.stub.cloud.CloudServer;
import com.syrovia.weidabase.main.DataListActivity;
import com.syrovia.weidabase.main.LogoListActivity;
import com.syrovia.weidacore.main.BorderListActivity;
import com.syrovia.weidacore.main.DzImageCropActivity;
import com.syrovia.weidacore.main.EditorActivity;
import com.syrovia.weidacore.main.MyApplication;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.BindException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import app.resources2.StringIds;
import app.resources2.ViewIds;
import app.storage.AppPaths;

/**
 * The insert panel's kinds that go through another screen or dialog: serial number, table, image
 * (photo picker, then the crop screen), logo (the cloud logo list), border (the cloud border
 * list), signature (the signature pad) and data columns (the data file list, then the column
 * dialog).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class EditorInsertTest {
    private static CloudServer cloud;

    @Before
    public void agreed() {
        AppScreens.agreed();
    }

    /**
     * Stops the server once after all the class's tests and clears the field, so a later
     * startCloud would bind anew.
     */
    @AfterClass
    public static void stopCloud() {
        if (cloud != null) cloud.stop();
        cloud = null;
    }

    /** The cloud stand-in on the port cloud_url names (another run's, while that one holds it). */
    private static void startCloud() throws Exception {
        // Returns at once when this class already runs a server. Otherwise it retries binding
        // CloudServer.DEFAULT_PORT every 200 ms for up to 30 s, and each BindException leaves
        // cloud null. If the port stays taken, the loop ends without error: the tests use whatever
        // server listens there, and stopCloud has nothing to stop.
        if (cloud != null) return;
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; Thread.sleep(200)) {
            try {
                // Each attempt gets a fresh temporary directory as the server's storage.
                cloud = new CloudServer(CloudServer.DEFAULT_PORT, Files.createTempDirectory("cloud").toFile());
                cloud.start();
                return;
            } catch (BindException e) {
                cloud = null;
            }
        }
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        // Polls done until it returns true. Each round fails with "timed out" once 20 s of wall
        // time have passed; otherwise it advances the main looper by 20 ms of simulated time and
        // sleeps 20 ms of real time, so both background work and posted main-thread tasks get to
        // run. A done that is already true returns without idling.
        for (long end = System.currentTimeMillis() + 20000; !done.call(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    private static LabelControl label(EditorActivity editor) {
        // Reads the LabelControl behind the editor's LabelView, the model on which every assertion
        // counts children.
        return ((LabelView) editor.findViewById(ViewIds.labelview_editor)).getLabelControl();
    }

    private static BaseControl last(LabelControl label) {
        // Takes the item at index getChildCount() - 1. The tests treat it as the control just
        // inserted, after comparing with the count taken before the insert.
        return (BaseControl) label.getChildren2().getItems().get(label.getChildCount() - 1);
    }

    private static File png(String name) throws Exception {
        // Writes a 60 by 40 RGB PNG into the app's cache directory. It is all black, since a new
        // BufferedImage starts zeroed, and gives the photo-picker results a real readable file.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        ImageIO.write(new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    /** Lays out a list and taps the item view at a position. */
    private static void tapItem(RecyclerView list, int position, int clickableId) {
        // Layout has to happen first so the RecyclerView has view holders to find. A negative
        // position only lays the list out, which chooseWhenDownloaded uses to refresh bound rows
        // while polling. The tap goes to the child with clickableId when the item has one, else to
        // the item view itself, and the looper is then idled so the click's effects run.
        AppScreens.layOut(list, 1920);
        if (position < 0) return;
        View item = list.findViewHolderForAdapterPosition(position).itemView;
        View target = item.findViewById(clickableId);
        (target != null ? target : item).performClick();
        AppScreens.idle();
    }

    /**
     * Taps a cloud list's item once its file is downloaded (its image's tag names the file, in
     * this folder), as a person waits for the picture to show.
     */
    private static void chooseWhenDownloaded(RecyclerView list, int position, int imageId, String dir, int clickId)
            throws Exception {
        // First waits until the adapter holds more than position items, so the position exists;
        // for example, position 1 needs a count of at least 2.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > position);
        waitFor(() -> {
            // Each round lays the list out again so the holder's image tag reflects its latest
            // binding, and the tap waits until dir plus the tag names an existing file. Logos pass
            // an empty dir, so the tag alone is the path; borders prepend AppPaths.BORDER_DIR.
            tapItem(list, -1, 0);
            Object tag = list.findViewHolderForAdapterPosition(position).itemView.findViewById(imageId).getTag();
            return tag != null && new File(dir + tag).isFile();
        });
        tapItem(list, position, clickId);
    }

    @Test
    public void insertSerialNumber() throws Exception {
        // The entry is chosen through LabelEditingTest.tapInsert. The new last child must be a
        // TextControl of content type Degree, which is what the serial-number entry produces.
        EditorActivity editor = newBlankLabel();
        LabelControl label = label(editor);
        int before = label.getChildCount();
        tapInsert(editor, StringIds.DzLabelEditor_contentType_values_degress, 10);
        assertEquals(before + 1, label.getChildCount());
        TextControl serial = (TextControl) last(label);
        assertEquals(ContentControl.ContentType.Degree, serial.getContentType());
    }

    @Test
    public void insertTableOfTheChosenSizeOrCancel() throws Exception {
        EditorActivity editor = newBlankLabel();
        LabelControl label = label(editor);
        int before = label.getChildCount();
        // cancel leaves the label as it was
        tapInsert(editor, StringIds.DzLabelEditor_propHeaderHint_table, 7);
        // getLatestDialog returns the table size dialog because it is the last dialog shown after
        // the tap.
        Dialog cancelled = ShadowDialog.getLatestDialog();
        assertNotNull("the table size dialog is shown", cancelled);
        cancelled.findViewById(ViewIds.cancel_view).performClick();
        AppScreens.idle();
        // Cancelling must both close the dialog and leave the child count unchanged.
        assertFalse(cancelled.isShowing());
        assertEquals(before, label.getChildCount());

        // A second tap opens a fresh dialog; confirming without changes inserts a table of the
        // dialog's starting size.
        tapInsert(editor, StringIds.DzLabelEditor_propHeaderHint_table, 7);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(ViewIds.confirm_view).performClick();
        AppScreens.idle();
        assertEquals(before + 1, label.getChildCount());
        TableControl table = (TableControl) last(label);
        // the dialog starts at 2 rows by 3 columns
        assertEquals(2, table.getRowCount());
        assertEquals(3, table.getColumnCount());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void insertImageFromThePhotoPickerThroughTheCropScreen() throws Exception {
        EditorActivity editor = newBlankLabel();
        LabelControl label = label(editor);
        int before = label.getChildCount();
        tapInsert(editor, StringIds.DzLabelEditor_propHeaderHint_image, 3);
        // The image entry starts the photo picker for a result. The test answers that same intent
        // with RESULT_OK and a file URI to a fresh PNG, as the picker would.
        ShadowActivity.IntentForResult picker = shadowOf(editor).getNextStartedActivityForResult();
        assertNotNull("the photo picker is opened", picker);
        shadowOf(editor).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png("photo.png"))));
        AppScreens.idle();
        // The picked photo leads to the crop screen, reached with follow. title_opttext confirms
        // the crop, and only then is the image control added.
        DzImageCropActivity crop = follow(editor, DzImageCropActivity.class);
        crop.findViewById(ViewIds.title_opttext).performClick();
        AppScreens.idle();
        assertEquals(before + 1, label.getChildCount());
        ImageControl image = (ImageControl) last(label);
        // the picture is kept beside the label file (as a temporary copy until the label is saved)
        String kept = FileUtils.getParentPath(label.getFileName()) + image.getContent();
        assertTrue(kept, new File(kept).isFile() || new File(kept + "_dtmp").isFile());
    }

    @Test
    public void insertLogoChosenFromTheCloudList() throws Exception {
        // Starts or reuses the local CloudServer from which the logo list downloads.
        startCloud();
        EditorActivity editor = newBlankLabel();
        LabelControl label = label(editor);
        int before = label.getChildCount();
        tapInsert(editor, StringIds.DzLabelEditor_propHeaderHint_logo, 4);
        LogoListActivity logos = follow(editor, LogoListActivity.class);
        RecyclerView list = logos.findViewById(ViewIds.lv_logo_list);
        // position 0 is the group's title row, 1 its first logo
        chooseWhenDownloaded(list, 1, ViewIds.img_logo, "", ViewIds.ll_logo_title_view);
        // The count is polled with the looper advancing, rather than asserted right after the tap.
        waitFor(() -> label.getChildCount() == before + 1);
        assertTrue(last(label) instanceof LogoControl);
    }

    @Test
    public void insertBorderChosenFromTheCloudList() throws Exception {
        startCloud();
        DzApplication.prefs.put("Course_Border", Boolean.FALSE); // the guide was seen before
        EditorActivity editor = newBlankLabel();
        LabelControl label = label(editor);
        // The blank label starts without a border image, so a non-empty name afterwards shows the
        // choice was applied.
        assertTrue(label.getBorderImageName() == null || label.getBorderImageName().isEmpty());
        tapInsert(editor, StringIds.wd_border, 16);
        BorderListActivity borders = follow(editor, BorderListActivity.class);
        RecyclerView list = borders.findViewById(ViewIds.lv_border_list);
        chooseWhenDownloaded(list, 0, ViewIds.border_image, AppPaths.BORDER_DIR, ViewIds.border_image);
        // Choosing a border closes the list screen and sets the label's border image name.
        assertTrue(borders.isFinishing());
        assertFalse(label.getBorderImageName() == null || label.getBorderImageName().isEmpty());
    }

    @Test
    public void backgroundButtonSetsAPictureAndClearsIt() throws Exception {
        DzApplication.prefs.put("Course_Background", Boolean.FALSE); // the guide was seen before
        EditorActivity editor = newBlankLabel();
        LabelControl label = label(editor);
        // With no background yet, the background button opens the photo picker for a result; the
        // test returns a PNG's URI as the chosen photo.
        editor.findViewById(ViewIds.label_bgimg_btn_view).performClick();
        AppScreens.idle();
        ShadowActivity.IntentForResult picker = shadowOf(editor).getNextStartedActivityForResult();
        assertNotNull("the photo picker is opened", picker);
        shadowOf(editor).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png("back.png"))));
        AppScreens.idle();
        assertFalse(label.getBackgroundImageName() == null || label.getBackgroundImageName().isEmpty());

        // with a picture set, the button offers to replace or clear it
        editor.findViewById(ViewIds.label_bgimg_btn_view).performClick();
        AppScreens.idle();
        // The second press shows a DialogFragment tagged BackgroundChangeCancelDialog. Its clear
        // entry is found by its visible text through AppScreens.clickableFor.
        DialogFragment change = (DialogFragment) editor.getSupportFragmentManager().findFragmentByTag("BackgroundChangeCancelDialog");
        assertNotNull(change);
        AppScreens.clickableFor(change.getDialog().getWindow().getDecorView(),
                com.syrovia.view.ResourceUtils.getString(StringIds.wd_background_clear)).performClick();
        AppScreens.idle();
        assertTrue(label.getBackgroundImageName() == null || label.getBackgroundImageName().isEmpty());
    }

    @Test
    public void insertSignatureDrawnOnThePad() throws Exception {
        EditorActivity editor = newBlankLabel();
        LabelControl label = label(editor);
        int before = label.getChildCount();
        tapInsert(editor, StringIds.wd_signature, 17);
        DialogFragment pad = null;
        // The signature pad is a DialogFragment hosted by the insert panel's child fragment
        // manager, not the activity's; if several are present, the last in the list is taken.
        for (Fragment f : LabelEditingTest.panel(editor).getChildFragmentManager().getFragments()) {
            if (f instanceof DialogFragment) pad = (DialogFragment) f;
        }
        assertNotNull("the signature pad is shown", pad);
        View root = pad.getDialog().getWindow().getDecorView();
        View board = root.findViewById(ViewIds.view_signature);
        // A down at (10, 10), a move to (60, 40) and an up there, 10 ms apart, draw one stroke, so
        // the pad has something to save before its right button confirms.
        long t = SystemClock.uptimeMillis();
        board.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        board.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 60, 40, 0));
        board.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 60, 40, 0));
        root.findViewById(ViewIds.tip_dialog_right_btn).performClick();
        AppScreens.idle();
        assertEquals(before + 1, label.getChildCount());
        ImageControl signature = (ImageControl) last(label);
        // The drawn signature is inserted as an image in the black-and-white colour mode.
        assertEquals(ImageControl.ColorMode.BlackWhite, signature.getColorMode());
    }

    @Test
    public void insertDataColumnsFromAChosenDataFile() throws Exception {
        EditorActivity editor = newBlankLabel();
        LabelControl label = label(editor);
        int before = label.getChildCount();
        // Opened from the insert panel's data entry. insertPriceColumn handles the file and column
        // choice and returns the inserted text.
        TextControl column = insertPriceColumn(editor, () -> tapInsert(editor, StringIds.str_excel, 11));
        assertEquals(before + 1, label.getChildCount());
        assertEquals(ContentControl.ContentType.Excel, column.getContentType());
        assertEquals("price", column.getDataColumnName());
    }

    @Test
    public void insertedDataColumnTakesTheLargestGapAndCoversNoControl() throws Exception {
        EditorActivity editor = newBlankLabel();
        LabelControl label = label(editor);
        // The label is 30 mm tall and the two texts cover 12 to 14 and 16 to 26. That leaves free
        // gaps of 12 (0 to 12), 2 (14 to 16) and 4 (26 to 30), so the largest gap is at the top
        // and the column is expected at y 0.
        label.setLabelHeight(30);
        // a 12 mm gap above the first text, then a 2 mm gap above a text that reaches down to 26 mm
        float[][] spans = {{12, 2}, {16, 10}};
        for (float[] span : spans) {
            // Each span is {y, size}. The texts are added straight to the model, without going
            // through the editor's insert path.
            TextControl text = (TextControl) label.createControl("Text");
            text.setY(span[0]);
            text.setSize(span[1]);
            label.addChild(text);
        }
        TextControl column = insertPriceColumn(editor, () -> {
            editor.findViewById(ViewIds.label_excel_btn_view).performClick(); // the editor's own data file button
            AppScreens.idle();
        });
        assertEquals("the column fills the top gap", 0f, column.getY(), 0.01f);
    }

    /** Chooses a data file of two columns through what open taps and inserts its second column, "price"; returns the inserted text. */
    private static TextControl insertPriceColumn(EditorActivity editor, Runnable open) throws Exception {
        // the data folder outlives other tests' applications: it holds just this file
        File[] left = new File(AppPaths.DATA_DIR).listFiles();
        // A null listing, as for a missing folder, counts as empty. The folder is then created if
        // needed and the CSV written with a header and two data rows, so the column dialog lists
        // name and price.
        for (File f : left == null ? new File[0] : left) f.delete();
        File csv = new File(AppPaths.DATA_DIR, "goods.csv");
        csv.getParentFile().mkdirs();
        Files.write(csv.toPath(), "name,price\nApple,3\nPear,4\n".getBytes(StandardCharsets.UTF_8));
        LabelControl label = label(editor);
        // open decides how the data file list is reached; the rest of the flow is the same for
        // both callers.
        open.run();
        DataListActivity files = follow(editor, DataListActivity.class);
        RecyclerView list = files.findViewById(ViewIds.data_recyclerview);
        // The count is polled until the list shows the written file, which is then tapped at
        // position 0.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= 1);
        tapItem(list, 0, ViewIds.data_file_item_view);
        // the file's preview: confirm chooses it
        DialogFragment preview = (DialogFragment) files.getSupportFragmentManager().findFragmentByTag("DataItemPreviewDialog");
        // The preview fragment is found before its Dialog exists, so this waits for the Dialog
        // before confirming.
        waitFor(() -> preview.getDialog() != null);
        preview.getDialog().getWindow().getDecorView().findViewById(ViewIds.tip_dialog_right_btn).performClick();
        AppScreens.idle();
        // Confirming the preview binds the label to the file by its name.
        assertEquals("goods.csv", label.getDataFileName());
        // then the column dialog: the first column comes chosen; the person takes the second instead
        AppScreens.idleFor(600);
        // The column dialog belongs to the editor's fragment manager, not the data list
        // activity's, and appears after 600 ms of looper time.
        DialogFragment columns = (DialogFragment) editor.getSupportFragmentManager().findFragmentByTag("InsertDataColumnDialog");
        assertNotNull("the column dialog is shown", columns);
        View dialog = columns.getDialog().getWindow().getDecorView();
        RecyclerView rows = dialog.findViewById(ViewIds.recycler_view);
        // Tapping row 1 selects price, and tapping row 0 then deselects name, leaving only the
        // second column chosen.
        tapItem(rows, 1, ViewIds.ll_select_column_item);
        tapItem(rows, 0, ViewIds.ll_select_column_item);
        dialog.findViewById(ViewIds.tip_dialog_right_btn).performClick();
        AppScreens.idle();
        // After the right button confirms, the inserted column is the label's last child.
        return (TextControl) last(label);
    }
}
