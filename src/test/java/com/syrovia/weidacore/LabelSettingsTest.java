/*
 * Exercises the label settings screen and the advanced pages reached from the editor's label menu,
 * checking each change on the LabelControl or on process-wide defaults. openSettings builds a
 * blank label through LabelEditingTest.newBlankLabel and keeps its LabelControl in the label
 * field. It then opens menu item 0 and follows to LabelSettingActivity. row, tapRow and tapAdd
 * find a settings row by its title text after laying the list out so every row exists. Tests that
 * change shared state (LabelViewSettings.defaultInstance, EnvironmentManager's global instance,
 * the Default_Param.env file) put the old values back, in finally blocks or at the test's end, so
 * later tests start from them.
 */
package com.syrovia.weidacore;

import static com.syrovia.weidacore.LabelEditingTest.follow;
import static com.syrovia.weidacore.LabelEditingTest.newBlankLabel;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.syrovia.cloud.consumable.ConsumableManager;
import com.syrovia.common.FileUtils;
import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.editor.label.view.LabelView;
import com.syrovia.view.ResourceUtils;
import com.syrovia.weidabase.main.DataListActivity;
import com.syrovia.weidacore.main.BorderListActivity;
import com.syrovia.weidacore.main.EditorActivity;
import com.syrovia.weidacore.main.LabelSettingActivity;
import com.syrovia.weidacore.main.MyApplication;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import app.resources2.StringIds;
import app.resources2.ViewIds;
import com.syrovia.weidacore.base.MyListViewActivity;
import app.storage.AppPaths;
import editor.menu.MenuTestSupport;

/**
 * The editor's label menu: item 0 opens the label settings, whose rows change the label being
 * edited (name, size, paper, mirror, tail, ribbon colour, background, border, data file); item 1
 * opens the editing preferences.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class LabelSettingsTest {

    @Before
    public void agreed() {
        // Runs before each test, as in the editing tests, ahead of newBlankLabel building
        // MainActivity.
        AppScreens.agreed();
    }

    /** Taps the editor's "more" button and then the menu row at this index. */
    static void menuItem(EditorActivity editor, int index) {
        // The menu is taken as the latest popup Robolectric recorded for the application, so it
        // must be the one this click just opened.
        editor.findTitleView(ViewIds.title_option_4).performClick();
        AppScreens.idle();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull("the label menu is shown", menu);
        assertTrue(menu.isShowing());
        // index selects one of these eight ids, 0 to 7; a larger index throws
        // ArrayIndexOutOfBoundsException. After the tap the menu must have closed itself.
        int[] items = {ViewIds.setting_popup_item_1, ViewIds.setting_popup_item_2, ViewIds.setting_popup_item_3,
                ViewIds.setting_popup_item_4, ViewIds.setting_popup_item_5, ViewIds.setting_popup_item_6,
                ViewIds.setting_popup_item_7, ViewIds.setting_popup_item_8};
        menu.getContentView().findViewById(items[index]).performClick();
        AppScreens.idle();
        assertFalse(menu.isShowing());
    }

    private static LabelControl label(EditorActivity editor) {
        // The LabelControl behind the editor's LabelView; the settings tests assert on this same
        // object after changing rows.
        return ((LabelView) editor.findViewById(ViewIds.labelview_editor)).getLabelControl();
    }

    /** The settings row with this title (the list is laid out so that every row is there). */
    private static View row(LabelSettingActivity screen, int titleId) {
        ListView list = screen.findViewById(ViewIds.label_setting_list);
        AppScreens.layOut(list, 12000);
        View title = AppScreens.findText(list, ResourceUtils.getString(titleId));
        // Null means no row has this title, which tests use to assert that a row is hidden, for
        // example the tail switch under grid mirroring.
        if (title == null) return null;
        while (title.getParent() != list) title = (View) title.getParent();
        return title;
    }

    private static View tapRow(LabelSettingActivity screen, int titleId) {
        // Clicks the whole row, then idles so any dialog or activity start the click posts has
        // happened; returns the row for further lookups.
        View row = row(screen, titleId);
        assertNotNull(ResourceUtils.getString(titleId), row);
        row.performClick();
        AppScreens.idle();
        return row;
    }

    private static void tapAdd(LabelSettingActivity screen, int titleId) {
        View row = row(screen, titleId);
        assertNotNull(ResourceUtils.getString(titleId), row);
        // img_add comes from the view library's ViewIds, not the app's. Each click steps the row's
        // value up, as the paper test's expectations show.
        row.findViewById(com.syrovia.view.ViewIds.img_add).performClick();
        AppScreens.idle();
    }

    private static android.widget.AbsListView findList(View view) {
        // Depth-first search for the first AbsListView in the tree, starting with the view itself;
        // returns null when there is none.
        if (view instanceof android.widget.AbsListView) return (android.widget.AbsListView) view;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                android.widget.AbsListView found = findList(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private static View clickable(View view) {
        // Depth-first search for the first view with a click listener, the given view first. This
        // finds rows whose listener sits on an inner child.
        if (view.hasOnClickListeners()) return view;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View found = clickable(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Set by openSettings. JUnit makes a new test instance for every test method, so no value
     * carries from one test to another.
     */
    private LabelControl label;

    /** A new label in the editor, and its settings opened from the label menu. */
    private LabelSettingActivity openSettings() throws Exception {
        // Order matters: label is captured from the editor before the menu opens, and follow then
        // consumes the intent that menu item 0 started.
        EditorActivity editor = newBlankLabel();
        label = label(editor);
        menuItem(editor, 0);
        return follow(editor, LabelSettingActivity.class);
    }

    @Test
    public void nameAndSizeRowsChangeTheLabelAndKeepTheirLimits() throws Exception {
        LabelSettingActivity settings = openSettings();

        tapRow(settings, StringIds.DzLabelEditor_label_width);
        // The width 60 is within range and is kept as entered.
        MenuTestSupport.enter(settings, "60");
        assertEquals(60f, label.getWidth(), 0.001f);
        tapRow(settings, StringIds.DzLabelEditor_label_height);
        // A height of 2 is below the limit, so the label ends at the minimum of 5, not at 2.
        MenuTestSupport.enter(settings, "2");
        assertEquals("at least 5 mm", 5f, label.getHeight(), 0.001f);

        String name = label.getLabelName();
        tapRow(settings, StringIds.DzLabelEditor_label_name);
        // An empty name is refused with a toast, and the previous name stays on the label.
        MenuTestSupport.enter(settings, "");
        assertTrue(ShadowToast.showedToast(ResourceUtils.getString(StringIds.wd_label_name_cant_empty)));
        assertEquals(name, label.getLabelName());
        tapRow(settings, StringIds.DzLabelEditor_label_name);
        MenuTestSupport.enter(settings, "Shelf");
        assertEquals("Shelf", label.getLabelName());

        // Back must finish the settings screen.
        settings.onBackPressed();
        assertTrue(settings.isFinishing());
    }

    @Test
    public void paperRowsSetGapOffsetsAndFlip() throws Exception {
        LabelSettingActivity settings = openSettings();

        // Only a label with a gap steps its gap length; with GapType.None this check is skipped.
        if (label.getGapType() != LabelControl.GapType.None) {
            float gap = label.getGapLength();
            tapAdd(settings, StringIds.wdvc_label_gaplength);
            // The add button moves the gap to the next half step, floor(gap * 2 + 1) / 2. For
            // example, 2.0 gives floor(5) / 2 = 2.5, and 2.3 gives floor(5.6) / 2 = 2.5.
            assertEquals(Math.floor(gap * 2 + 1) / 2, label.getGapLength(), 0.001f);
        }
        float offset = label.getHorOffset();
        tapAdd(settings, StringIds.wdvc_print_horizontal_offset);
        // The horizontal offset moves to the next whole number, floor(offset + 1). For example, 0
        // gives 1 and 0.4 gives 1.
        assertEquals(Math.floor(offset + 1), label.getHorOffset(), 0.001f);
        tapAdd(settings, StringIds.wdvc_print_vertical_offset);
        // Asserted as exactly 1 after one add, which holds only while the blank label's starting
        // vertical offset steps to 1.
        assertEquals(1f, label.getPrintVerOffset(), 0.001f);

        boolean flipped = label.isHorFlip();
        // The row's switcher is clicked, not the row, and one click must invert the current flip.
        row(settings, StringIds.wdvc_print_flip_horizontally).findViewById(com.syrovia.view.ViewIds.listitem_switcher).performClick();
        AppScreens.idle();
        assertEquals(!flipped, label.isHorFlip());
    }

    @Test
    public void mirrorGridReplacesTheTailRows() throws Exception {
        LabelSettingActivity settings = openSettings();

        // with mirroring off, a tail can be switched on: it starts at half the label's width
        row(settings, StringIds.DzLabelEditor_flag_label).findViewById(com.syrovia.view.ViewIds.listitem_switcher).performClick();
        AppScreens.idle();
        assertTrue(label.hasTail());
        // For example, a label 40 wide gets a tail 20 long.
        assertEquals(label.getWidth() / 2, label.getTailLength(), 0.001f);
        // The tail length row appears only once the tail is on.
        assertNotNull(row(settings, StringIds.DzLabelEditor_tailLength_prop_name));

        // the grid mirror (third choice) switches the tail off and offers columns and rows
        MenuTestSupport.tapSegment(row(settings, StringIds.DzLabelEditor_mirrorMode_prop_name), 2);
        // Segment index 2 must map to the third MirrorMode constant in declaration order.
        assertEquals(LabelControl.MirrorMode.values()[2], label.getMirrorMode());
        assertFalse(label.hasTail());
        assertNull(row(settings, StringIds.DzLabelEditor_flag_label));
        tapAdd(settings, StringIds.wd_label_setting_mirror_number_each_row);
        // One add must leave 3 columns per row, and with more than one column the spacing row must
        // show.
        assertEquals(3, label.getMirrorCols());
        assertNotNull("spacing shows for more than one column", row(settings, StringIds.wd_label_setting_mirror_spacing));

        // off again: back to 2 columns by 1 row
        MenuTestSupport.tapSegment(row(settings, StringIds.DzLabelEditor_mirrorMode_prop_name), 0);
        // Switching mirroring off resets the grid to 2 columns by 1 row even though columns were
        // raised to 3, and the tail switch row comes back.
        assertEquals(2, label.getMirrorCols());
        assertEquals(1, label.getMirrorRows());
        assertNotNull(row(settings, StringIds.DzLabelEditor_flag_label));
    }

    @Test
    public void ribbonColourIsChosenFromTheRibbonList() throws Exception {
        // the ribbons known offline (the cloud stand-in's list, of the same version, is not fetched)
        String dir = FileUtils.appendSeparator(AppPaths.DATA_DIR + "Local");
        new File(dir).mkdirs();
        FileUtils.saveFileText(dir + ConsumableManager.fnRibbonInfo,
                "{\"version\":\"1\",\"ribbonColors\":[{\"name\":\"Red-Black\",\"no\":1,\"color\":[{\"left\":0,\"width\":0.5,\"hex\":\"FF0000\"},{\"left\":0.5,\"width\":0.5,\"hex\":\"000000\"}]}]}");
        ConsumableManager.init();
        // the file is read on a worker thread (a list read earlier, e.g. the cloud's empty one, stays until then)
        AccountSupport.waitFor(() -> ConsumableManager.getRibbonColors() != null && !ConsumableManager.getRibbonColors().isEmpty()
                && "Red-Black".equals(ConsumableManager.getRibbonColors().get(0).getName()));

        LabelSettingActivity settings = openSettings();
        tapRow(settings, StringIds.DzLabelEditor_paint_color);
        // The colour row starts a MyListViewActivity that lists the ribbons.
        MyListViewActivity ribbons = follow(settings, MyListViewActivity.class);
        View root = ribbons.getWindow().getDecorView();
        // The page is laid out before the search so that its list has created its rows.
        AppScreens.layOut(root, 1920);
        android.widget.AbsListView list = findList(root);
        assertNotNull(list);
        View ribbon = null;
        // Takes the first row that holds a clickable view, which is the single ribbon written
        // above.
        for (int i = 0; i < list.getChildCount() && ribbon == null; i++) {
            ribbon = clickable(list.getChildAt(i));
        }
        assertNotNull("the ribbon list shows the known ribbon", ribbon);
        ribbon.performClick();
        AppScreens.idle();
        // Each hex colour becomes an opaque ARGB int (FF0000 to 0xFFFF0000, 000000 to 0xFF000000),
        // in the file's left-to-right order.
        assertArrayEquals(new int[]{0xFFFF0000, 0xFF000000}, label.getDrawColors());
    }

    @Test
    public void backgroundBorderAndDataRowsOpenTheirPickers() throws Exception {
        LabelSettingActivity settings = openSettings();

        tapRow(settings, StringIds.DzLabelEditor_propHeaderHint_background);
        // The background row must start an ACTION_PICK for a result, which the test then answers
        // itself.
        ShadowActivity.IntentForResult pick = shadowOf(settings).getNextStartedActivityForResult();
        assertNotNull("the picture picker is opened", pick);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "background.png");
        // An 80 by 50 RGB PNG is written with ImageIO into the app's cache directory, so the
        // result points at a real image file.
        ImageIO.write(new BufferedImage(80, 50, BufferedImage.TYPE_INT_RGB), "png", photo);
        // Delivers RESULT_OK with the file's URI to the settings screen as the picker's answer;
        // the label must then name a background image.
        shadowOf(settings).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        AppScreens.idle();
        assertFalse(label.getBackgroundImageName() == null || label.getBackgroundImageName().isEmpty());
        // The clear row must remove the background, leaving the name null or empty.
        tapRow(settings, StringIds.wd_background_clear);
        assertTrue(label.getBackgroundImageName() == null || label.getBackgroundImageName().isEmpty());

        tapRow(settings, StringIds.DzLabelEditor_propHeaderHint_border);
        // The border and data file rows are only checked for the activity class they start.
        assertEquals(BorderListActivity.class.getName(), AppScreens.nextStarted(settings));
        tapRow(settings, StringIds.DzLabelEditor_dataFile_prop_name);
        assertEquals(DataListActivity.class.getName(), AppScreens.nextStarted(settings));
    }

    /** A new label's editor menu -> advanced settings -> the page of this row, laid out. */
    private static MyListViewActivity advancedPage(int rowId) throws Exception {
        // Menu item 1 starts a list page, and the row with this text starts a second one. That
        // second page is returned, laid out so that its rows exist. Both pages are
        // MyListViewActivity, so follow checks the class but not which page it is.
        EditorActivity editor = newBlankLabel();
        menuItem(editor, 1);
        MyListViewActivity advanced = follow(editor, MyListViewActivity.class);
        View root = advanced.getWindow().getDecorView();
        AppScreens.layOut(root, 1920);
        AppScreens.clickableFor(root, ResourceUtils.getString(rowId)).performClick();
        AppScreens.idle();
        MyListViewActivity page = follow(advanced, MyListViewActivity.class);
        AppScreens.layOut(page.getWindow().getDecorView(), 4000);
        return page;
    }

    @Test
    public void newLabelAndLineTakeTheDefaultWidthAndHeight() throws Exception {
        com.syrovia.editor.label.manager.LabelViewSettings defaults = com.syrovia.editor.label.manager.LabelViewSettings.defaultInstance;
        // The process-wide defaults are kept so the finally block can restore them for later
        // tests.
        float width = defaults.getLabelWidth(), height = defaults.getLabelHeight();
        // the main screen loads the saved defaults on a worker thread: with no saved file that
        // load leaves the defaults as they are, whenever it runs
        File saved = new File(AppPaths.DATA_DIR, "Default_Param.env");
        // Any saved defaults file is kept as text and deleted, then restored in finally; null
        // records that no file existed.
        String kept = saved.isFile() ? FileUtils.readFileText(saved.getPath()) : null;
        saved.delete();
        try {
            MyListViewActivity params = advancedPage(StringIds.wd_advantced_label_default_param_setting);
            View page = params.getWindow().getDecorView();
            AppScreens.clickableFor(page, ResourceUtils.getString(StringIds.DzLabelEditor_label_width)).performClick();
            MenuTestSupport.enter(params, "64");
            AppScreens.clickableFor(page, ResourceUtils.getString(StringIds.DzLabelEditor_label_height)).performClick();
            MenuTestSupport.enter(params, "30");
            AppScreens.idleFor(200); // the page saves them a moment later
            // The file from that save is deleted again, so the next MainActivity's background load
            // finds none and leaves the in-memory 64 by 30 in place.
            saved.delete();

            EditorActivity next = newBlankLabel();
            LabelControl label = label(next);
            // A new blank label takes the defaults just entered.
            assertEquals(64f, label.getWidth(), 0.001f);
            assertEquals(30f, label.getHeight(), 0.001f);
            // a new line lies along the label: its default length is its width
            LabelEditingTest.tapInsert(next, StringIds.DzLabelEditor_propHeaderHint_line, 5);
            // The inserted line is the label's last child, at index getChildCount() - 1.
            com.syrovia.editor.label.control.BaseControl line = (com.syrovia.editor.label.control.BaseControl)
                    label.getChildren2().getItems().get(label.getChildCount() - 1);
            // A line lying along the label is wider than it is tall.
            assertTrue(line.getLogicalWidth() > line.getLogicalHeight());
        } finally {
            defaults.setLabelWidth(width);
            defaults.setLabelHeight(height);
            // After the defaults are reset, the wait lets any delayed save run before the file is
            // deleted or rewritten.
            AppScreens.idleFor(200);
            if (kept == null) saved.delete();
            else FileUtils.saveFileText(saved.getPath(), kept);
        }
    }

    @Test
    public void defaultGapTypeIsTheOnePicked() throws Exception {
        com.syrovia.editor.label.manager.EnvironmentManager env = com.syrovia.editor.label.manager.EnvironmentManager.sGlobalEnvironmentManager;
        // The global gap type and the saved file are both kept so that finally can restore them.
        LabelControl.GapType kept = env.getGapType();
        File saved = new File(AppPaths.DATA_DIR, "Default_Param.env");
        String keptFile = saved.isFile() ? FileUtils.readFileText(saved.getPath()) : null;
        try {
            // A bare DzActivity hosts DefaultParamSettingActivity.show, which must start a
            // MyListViewActivity.
            Activity host = org.robolectric.Robolectric.buildActivity(com.syrovia.view.DzActivity.class).setup().get();
            com.syrovia.weidacore.main.DefaultParamSettingActivity.show(host, null);
            View page = follow(host, MyListViewActivity.class).getWindow().getDecorView();
            AppScreens.layOut(page, 4000);
            // This title comes from the module's R strings rather than StringIds; its row is the
            // ancestor whose parent is the ListView.
            View row = AppScreens.findText(page, ResourceUtils.getString(com.syrovia.weidacore.R.string.dzp_label_gaptype));
            while (!(row.getParent() instanceof ListView)) row = (View) row.getParent();
            // Segment 1 must set GapType.Hole on the global environment manager.
            MenuTestSupport.tapSegment(row, 1);
            assertEquals(LabelControl.GapType.Hole, env.getGapType());
        } finally {
            env.setGapType(kept);
            AppScreens.idleFor(200);
            if (keptFile == null) saved.delete();
            else FileUtils.saveFileText(saved.getPath(), keptFile);
        }
    }

    @Test
    public void editingPreferencesFromTheMenuSwitchTheGrid() throws Exception {
        View page = advancedPage(StringIds.wd_editor_settings).getWindow().getDecorView();
        com.syrovia.editor.label.manager.LabelViewSettings settings = com.syrovia.editor.label.manager.LabelViewSettings.defaultInstance;
        // The current grid setting is kept and set back at the end of the test.
        boolean grid = settings.isSupportGrid();
        View gridRow = AppScreens.findText(page, ResourceUtils.getString(StringIds.wd_editor_grid));
        assertNotNull(gridRow);
        while (!(gridRow.getParent() instanceof ListView)) gridRow = (View) gridRow.getParent();
        gridRow.findViewById(com.syrovia.view.ViewIds.listitem_switcher).performClick();
        AppScreens.idle();
        // One switcher click must invert the global isSupportGrid value.
        assertEquals(!grid, settings.isSupportGrid());
        settings.setSupportGrid(grid);
    }
}
