/*
 * Drives the home screen under Robolectric and follows each special-print entry to the screen it
 * starts, checking what that screen shows and, with a fake printer attached, how many pages reach
 * it. Each test either taps a home button or seeds state first, such as a label saved in the
 * editor or a shared job in the preferences. It then pops the next started intent from the shadow
 * activity and builds that activity itself, because Robolectric only records starts and runs
 * nothing. The helpers savedLabel, printSharedJob, pdfScreen and printPhotoDirectly hold setup
 * that several tests reuse.
 */
package com.syrovia.weidacore;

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
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.syrovia.cloud.print.DzPrinterManager;
import com.syrovia.common.DzApplication;
import com.syrovia.editor.label.control.ContentControl;
import com.syrovia.editor.label.control.ImageControl;
import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.editor.label.control.TableControl;
import com.syrovia.editor.label.control.TextControl;
import com.syrovia.editor.label.manager.LabelViewSettings;
import com.syrovia.editor.label.view.LabelView;
import com.syrovia.printer.IDzPrinter;
import com.syrovia.stub.printer.FakePrinter;
import com.syrovia.view.ResourceUtils;
import com.syrovia.weidabase.main.DataListActivity;
import com.syrovia.weidacore.fragment.HomeFragment;
import com.syrovia.weidacore.main.DzImageCropActivity;
import com.syrovia.weidacore.main.EditorActivity;
import com.syrovia.weidacore.main.MainActivity;
import com.syrovia.weidacore.main.MyApplication;
import com.syrovia.weidacore.main.PrintAssetActivity;
import com.syrovia.weidacore.main.PrintCableActivity;
import com.syrovia.weidacore.main.PrintCourseActivity;
import com.syrovia.weidacore.main.PrintSharedDataActivity;
import com.syrovia.weidacore.main.PrintJewelryActivity;
import com.syrovia.weidacore.main.PrintPDFActivity;
import com.syrovia.weidacore.main.PrintPhotoActivity;
import com.syrovia.weidacore.main.SelectLabelActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import app.resources2.StringIds;
import app.resources2.ViewIds;
import app.storage.AppPaths;
import editor.menu.MenuTestSupport;

/**
 * Home's print buttons (all special prints in Chinese, PDF and photo elsewhere) and the special
 * print screens they lead to: office assets, jewelry, photo.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class SpecialPrintTest {
    /**
     * JUnit builds a new test instance for every test method, so each test gets its own fake,
     * whose page list holds only the pages that test printed.
     */
    final FakePrinter fake = new FakePrinter();

    /**
     * Runs before every test. It calls AppScreens.agreed and attaches this test's fake through
     * PrintToPrinterTest.attach, and every page count asserted below is read from that fake.
     */
    @Before
    public void setUp() throws Exception {
        AppScreens.agreed();
        PrintToPrinterTest.attach(fake);
    }

    /**
     * Runs after every test and undoes setUp in this order: the printer manager is finished first,
     * then the fake is detached.
     */
    @After
    public void quit() {
        DzPrinterManager.fini();
        fake.detach();
    }

    /**
     * Searches the home screen's button strip for the clickable view whose text equals the
     * resolved string. A null result is how the tests tell that a button is not offered in the
     * current language.
     */
    static View printButton(HomeFragment home, int name) {
        return AppScreens.clickableFor(home.getView().findViewById(ViewIds.view_image_button), ResourceUtils.getString(name));
    }

    /** Taps a print button and returns the screen it starts, built. */
    static <T extends Activity> T tapAndFollow(MainActivity main, HomeFragment home, int name, Class<T> expected) {
        // Several tests call this on the same home screen, so the intent read below must be the
        // one this tap queued.
        printButton(home, name).performClick();
        AppScreens.idle();
        // getNextStartedActivity removes and returns the oldest recorded start, so each start is
        // consumed once it is read. If an earlier start had been left unread, this would return
        // that one instead.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertNotNull(ResourceUtils.getString(name) + " starts nothing", next);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        // Building from the recorded intent and calling setup runs the screen through create,
        // start and resume, so callers get a live screen with the intent's extras.
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    /**
     * The zh-rCN qualifier makes DzApplication.isChinese true. In that case home offers the cable,
     * course, clothing, jewelry and office asset buttons in addition to PDF and photo.
     */
    @Test
    @Config(qualifiers = "zh-rCN")
    public void chineseHomeOffersEverySpecialPrint() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        HomeFragment home = HomeJobsTest.home(main);
        assertTrue(DzApplication.isChinese());

        // The PDF button starts the data list directly. The photo button starts nothing and opens
        // a SelectImageButtonDialog on home instead.
        tapAndFollow(main, home, StringIds.wd_print_pdf, DataListActivity.class);
        printButton(home, StringIds.wd_print_photo).performClick();
        HomeJobsTest.dialogView(home, "SelectImageButtonDialog");
        // Each row pairs a print button with the toast its label picker shows. All four buttons
        // open SelectLabelActivity, so the toast is the only thing that tells them apart.
        int[][] pickers = {{StringIds.wd_print_cable, StringIds.wd_main_type_cable_select_label},
                {StringIds.wd_print_course, StringIds.wd_main_type_course_select_label},
                {StringIds.wd_print_clothing_tag, StringIds.wd_main_type_clothing_select_clothing},
                {StringIds.wd_print_jewelry_label, StringIds.wd_main_type_jewelry_select_jewelry}};
        // Each tapped intent is popped as it is read, so every round sees only the start made by
        // its own tap.
        for (int[] picker : pickers) {
            tapAndFollow(main, home, picker[0], SelectLabelActivity.class);
            assertTrue("the picker tells what to choose", ShadowToast.showedToast(ResourceUtils.getString(picker[1])));
        }
        tapAndFollow(main, home, StringIds.wd_print_office_assets, PrintAssetActivity.class);
    }

    /**
     * Default qualifiers give a non-Chinese locale. The five special buttons must then be absent,
     * while PDF and photo behave as they do in the Chinese test.
     */
    @Test
    public void otherLanguagesOfferPdfAndPhotoOnly() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        HomeFragment home = HomeJobsTest.home(main);
        assertFalse(DzApplication.isChinese());
        for (int name : new int[]{StringIds.wd_print_cable, StringIds.wd_print_course, StringIds.wd_print_clothing_tag,
                StringIds.wd_print_jewelry_label, StringIds.wd_print_office_assets}) {
            assertNull(printButton(home, name));
        }
        tapAndFollow(main, home, StringIds.wd_print_pdf, DataListActivity.class);
        printButton(home, StringIds.wd_print_photo).performClick();
        HomeJobsTest.dialogView(home, "SelectImageButtonDialog");
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void officeAssetLabelIsMadeAndPrinted() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        HomeFragment home = HomeJobsTest.home(main);
        // Connects the fake before the asset screen opens. The wait after printing also requires
        // the printer to be back in the Connected state.
        PrintToPrinterTest.connect();
        PrintAssetActivity asset = tapAndFollow(main, home, StringIds.wd_print_office_assets, PrintAssetActivity.class);
        // Lets the screen's delayed work run before the label is read. The asset label must carry
        // a table as its first child.
        AppScreens.idleFor(100);
        LabelControl label = ((LabelView) asset.findViewById(ViewIds.labelview_label_print)).getLabelControl();
        assertEquals(LabelControl.LabelType.Asset, label.getLabelType());
        assertTrue("the asset table is laid on the label", label.getChild(0) instanceof TableControl);

        asset.findViewById(ViewIds.btn_label_print).performClick();
        // Printing completes asynchronously, so the test polls until a page has arrived and the
        // state is Connected again. The exact-count assertion that follows then fails if a second
        // page was sent.
        PrintToPrinterTest.waitFor(() -> fake.getPages().size() >= 1
                && DzPrinterManager.getCurrPrinterState() == IDzPrinter.PrinterState.Connected);
        assertEquals(1, fake.getPages().size());
    }

    @Test
    public void jewelryLabelOpensItsPrintScreenWhereItsTextIsEdited() throws Exception {
        // Saves a jewelry label with the text 18K. This becomes the label that home's editor
        // button opens, and home must route it to the jewelry print screen rather than to the
        // editor.
        savedLabel(LabelControl.LabelType.Jewelry, "18K");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        HomeFragment home = HomeJobsTest.home(main);
        home.getView().findViewById(ViewIds.layout_function_editor).performClick();
        AppScreens.idle();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals("a jewelry label is edited on its print screen",
                PrintJewelryActivity.class.getName(), next.getComponent().getClassName());
        PrintJewelryActivity jewelry = Robolectric.buildActivity(PrintJewelryActivity.class, next).setup().get();
        AppScreens.idleFor(100);
        // Taps the first view showing 18K and types 925 into the input that tap opens.
        PrintToPrinterTest.tap(jewelry, "18K", 0);
        MenuTestSupport.enter(jewelry, "925");
        LabelControl label = ((LabelView) jewelry.findViewById(ViewIds.labelview_label_print)).getLabelControl();
        // Keeps the last text child found, so with several texts only the final one is checked. If
        // there is no text child, shown stays null and the assertion throws.
        TextControl shown = null;
        for (int i = 0; i < label.getChildCount(); i++) {
            if (label.getChild(i) instanceof TextControl) shown = (TextControl) label.getChild(i);
        }
        assertEquals("925", shown.getContent());
    }

    /** A label of this type with one text, made on the new-label page and saved in the editor. */
    static LabelControl savedLabel(LabelControl.LabelType type, String content) throws Exception {
        // Starts from a blank label in the editor and sets the type before adding the one text. It
        // returns the same control, so callers can read the file name it was saved under.
        EditorActivity editor = LabelEditingTest.newBlankLabel();
        LabelControl made = ((LabelView) editor.findViewById(ViewIds.labelview_editor)).getLabelControl();
        made.setLabelType(type);
        TextControl text = (TextControl) made.createControl("Text");
        text.setContent(content);
        made.addChild(text);
        // The second title option saves the label. The idle call lets the save finish before home
        // is built and reads it.
        editor.findTitleView(ViewIds.title_option_2).performClick();
        AppScreens.idle();
        return made;
    }

    @Test
    public void homePrintsEachSpecialLabelOnItsOwnScreen() throws Exception {
        // Each row pairs a label type with the screen that home's print button must start for it:
        // Line gives the cable screen, Photo the photo screen and Asset the asset screen.
        Object[][] kinds = {{LabelControl.LabelType.Line, PrintCableActivity.class},
                {LabelControl.LabelType.Photo, PrintPhotoActivity.class},
                {LabelControl.LabelType.Asset, PrintAssetActivity.class}};
        for (Object[] kind : kinds) {
            // Each round saves a fresh label and builds a new MainActivity, so the print button
            // opens the label just saved. Its file name is kept to check that the print screen
            // loaded that same file.
            String file = savedLabel((LabelControl.LabelType) kind[0], "X").getFileName();
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            HomeFragment home = HomeJobsTest.home(main);
            home.getView().findViewById(ViewIds.layout_function_print).performClick();
            AppScreens.idle();
            Intent next = shadowOf(main).getNextStartedActivity();
            // The label type's name is the assertion message, so a failure names the row it came
            // from.
            assertEquals(kind[0].toString(), ((Class<?>) kind[1]).getName(), next.getComponent().getClassName());
            // The cast is unchecked because the activity class is taken out of an Object array.
            @SuppressWarnings("unchecked")
            Activity screen = Robolectric.buildActivity((Class<? extends Activity>) kind[1], next).setup().get();
            AppScreens.idleFor(100);
            assertEquals(kind[0].toString(), file,
                    ((LabelView) screen.findViewById(ViewIds.labelview_label_print)).getLabelControl().getFileName());
        }
    }

    @Test
    public void cableTextIsTypedAndPrinted() throws Exception {
        // Saves a Line label whose text CAB-01 is then found and replaced on the cable print
        // screen.
        savedLabel(LabelControl.LabelType.Line, "CAB-01");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        HomeFragment home = HomeJobsTest.home(main);
        PrintToPrinterTest.connect();
        home.getView().findViewById(ViewIds.layout_function_print).performClick();
        AppScreens.idle();
        PrintCableActivity cable = Robolectric.buildActivity(PrintCableActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        AppScreens.idleFor(100);
        PrintToPrinterTest.tap(cable, "CAB-01", 0);
        MenuTestSupport.enter(cable, "CAB-02");
        LabelControl label = ((LabelView) cable.findViewById(ViewIds.labelview_label_print)).getLabelControl();
        // The edited text is read from the label's last child, which is where the saved text was
        // added.
        assertEquals("CAB-02", ((TextControl) label.getChild(label.getChildCount() - 1)).getContent());

        cable.findViewById(ViewIds.btn_label_print).performClick();
        PrintToPrinterTest.waitFor(() -> fake.getPages().size() >= 1
                && DzPrinterManager.getCurrPrinterState() == IDzPrinter.PrinterState.Connected);
        assertEquals(1, fake.getPages().size());
    }

    @Test
    public void timetableCellTakesTheTappedSubjectAndPrints() throws Exception {
        EditorActivity editor = LabelEditingTest.newBlankLabel();
        LabelControl made = ((LabelView) editor.findViewById(ViewIds.labelview_editor)).getLabelControl();
        made.setLabelType(LabelControl.LabelType.SchoolTable);
        TableControl table = (TableControl) made.createControl("Table");
        // A 2 x 2 table has four cells, and the loop below reads them as the table's children.
        table.setRowCount(2);
        table.setColumnCount(2);
        // Numbers the content ids from one, so the four cells get c1, c2, c3 and c4.
        for (int i = 0; i < table.getChildCount(); i++) ((ContentControl) table.getChild(i)).setContentId("c" + (i + 1));
        made.addChild(table);
        // Saving a SchoolTable label makes home's print button open the course screen for it.
        editor.findTitleView(ViewIds.title_option_2).performClick();
        AppScreens.idle();

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        HomeFragment home = HomeJobsTest.home(main);
        PrintToPrinterTest.connect();
        home.getView().findViewById(ViewIds.layout_function_print).performClick();
        AppScreens.idle();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(PrintCourseActivity.class.getName(), next.getComponent().getClassName());
        PrintCourseActivity course = Robolectric.buildActivity(PrintCourseActivity.class, next).setup().get();
        AppScreens.idleFor(100);
        LabelControl label = ((LabelView) course.findViewById(ViewIds.labelview_label_print)).getLabelControl();
        TableControl cells = (TableControl) label.getChild(0);
        label.selectControl((ContentControl) cells.getChild(0)); // the first cell tapped
        // Lets the subject list for the selected cell appear. The decor view is then laid out so
        // that clickableFor can find a subject by its text.
        AppScreens.idleFor(200);
        View root = course.getWindow().getDecorView();
        PrintHistoryTest.layout(root);
        View subject = AppScreens.clickableFor(root, "数学");
        assertNotNull("the subjects of the chosen grade are offered", subject);
        subject.performClick();
        AppScreens.idleFor(100);
        // Tapping the offered subject must write its text into the selected first cell.
        assertEquals("数学", ((ContentControl) cells.getChild(0)).getContent());

        course.findViewById(ViewIds.btn_label_print).performClick();
        PrintToPrinterTest.waitFor(() -> fake.getPages().size() >= 1
                && DzPrinterManager.getCurrPrinterState() == IDzPrinter.PrinterState.Connected);
        assertEquals(1, fake.getPages().size());
    }

    @Test
    public void sharedJobPrintsEachOfItsRows() throws Exception {
        // The rows travel as a JSON string nested inside the ShareData JSON, so their quotes are
        // escaped twice. The Java literal yields backslash-quote pairs, and the outer JSON's ag
        // string decodes these back to the list of two rows, Apple and Pear.
        assertEquals("one page per row", 2, printSharedJob("SHARE01",
                "[{\\\"Name\\\":\\\"Apple\\\"},{\\\"Name\\\":\\\"Pear\\\"}]"));
    }

    @Test
    public void sharedJobWithNumberValuesPrintsEachOfItsRows() throws Exception {
        // The same job with a numeric Qty beside Name. The template reads only Name, and both rows
        // must still print.
        assertEquals("a number in a row drops no row", 2, printSharedJob("SHARE02",
                "[{\\\"Name\\\":\\\"Apple\\\",\\\"Qty\\\":3},{\\\"Name\\\":\\\"Pear\\\",\\\"Qty\\\":5}]"));
    }

    /** Prints a shared job of the given rows (a JSON list) from its print screen; returns the pages sent. */
    private int printSharedJob(String id, String rows) throws Exception {
        // the job's template, as an earlier download left it in the template folder
        LabelControl template = LabelControl.create(null, new LabelViewSettings(true));
        // A 40 x 30 label with one text bound to the Name column of Excel-type data, so each row's
        // Name fills that text.
        template.setLabelWidth(40);
        template.setLabelHeight(30);
        TextControl text = (TextControl) template.createControl("Text");
        text.setContentType(ContentControl.ContentType.Excel);
        text.setDataColumnName("Name");
        template.addChild(text);
        // Saved as the job id plus .wdfx in the template folder. The ti field below carries the
        // same id.
        assertTrue(template.saveToFile(AppPaths.TEMPLATE_DIR + id + ".wdfx", false));
        DzApplication.prefs.put("ShareData",
                "{\"ti\":\"" + id + "\",\"tt\":\"Fruit\",\"cp\":1,\"ag\":\"" + rows + "\"}");

        // No tap is needed: with ShareData set, building MainActivity alone must start
        // PrintSharedDataActivity.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppScreens.idle();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertNotNull("Main hands the shared job to its print screen", next);
        assertEquals(PrintSharedDataActivity.class.getName(), next.getComponent().getClassName());
        PrintToPrinterTest.connect();
        PrintSharedDataActivity shared = Robolectric.buildActivity(PrintSharedDataActivity.class, next).setup().get();
        LabelView view = shared.findViewById(ViewIds.labelview_print_shared);
        // The template loads asynchronously, so the test waits until the label holds its single
        // text. The preview then shows the first row's Name, Apple.
        PrintToPrinterTest.waitFor(() -> view.getLabelControl() != null && view.getLabelControl().getChildCount() == 1);
        assertEquals("Apple", ((TextControl) view.getLabelControl().getChild(0)).getDisplayContent());

        shared.findViewById(ViewIds.btn_print_shared).performClick();
        // Waits for at least two pages and returns the count, so callers can assert it is exactly
        // 2.
        PrintToPrinterTest.waitFor(() -> fake.getPages().size() >= 2
                && DzPrinterManager.getCurrPrinterState() == IDzPrinter.PrinterState.Connected);
        return fake.getPages().size();
    }

    @Test
    public void garbledSharedJobIsRefused() {
        // The JSON stops right after the cp key and has no value, so it cannot be parsed. Main
        // still forwards the job, and the shared screen reports the failure in a toast.
        DzApplication.prefs.put("ShareData", "{\"ti\":\"SHARE01\",\"cp\":");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppScreens.idle();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(PrintSharedDataActivity.class.getName(), next.getComponent().getClassName());
        // setup alone is enough here, because the toast appears while the screen starts.
        Robolectric.buildActivity(PrintSharedDataActivity.class, next).setup();
        AppScreens.idle();
        assertTrue(ShadowToast.showedToast("数据解析失败"));
    }

    @Test
    public void jewelryTextIsEditedAgainFromItsLastValue() throws Exception {
        savedLabel(LabelControl.LabelType.Jewelry, "18K");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        HomeFragment home = HomeJobsTest.home(main);
        home.getView().findViewById(ViewIds.layout_function_editor).performClick();
        AppScreens.idle();
        PrintJewelryActivity jewelry = Robolectric.buildActivity(PrintJewelryActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        AppScreens.idleFor(100);
        PrintToPrinterTest.tap(jewelry, "18K", 0);
        // The row is captured while it still reads 18K. The same view is clicked again after 925
        // has been entered.
        View row = AppScreens.clickableFor(jewelry.getWindow().getDecorView(), "18K");
        MenuTestSupport.enter(jewelry, "925");
        row.performClick();
        AppScreens.idle();
        // Reopening the input must prefill 925, the last value entered, and not the saved 18K.
        DialogFragment f = (DialogFragment) jewelry.getSupportFragmentManager().findFragmentByTag("InputDialog");
        // The input fragment may be shown as a dialog or as an embedded view, so its content is
        // read from whichever of the two exists.
        View dialog = f.getDialog() != null ? f.getDialog().getWindow().getDecorView() : f.getView();
        assertEquals("925", ((EditText) dialog.findViewById(ViewIds.view_edittext1)).getText().toString());
    }

    @Test
    public void pdfScreenLabelWidthStaysWithinItsRange() throws Exception {
        PrintPDFActivity screen = pdfScreen();
        LabelControl label = ((LabelView) screen.findViewById(ViewIds.labelview_cable_print)).getLabelControl();
        // Because pdfScreen deletes PdfConfig.bin, the label starts at the 40 mm default.
        assertEquals("40 x 30 mm when no size was kept", 40f, label.getWidth(), 0.01f);
        String width = ResourceUtils.getString(StringIds.wdvc_printer_print_width);
        PrintToPrinterTest.tap(screen, width, 0);
        // An entry of 2 is raised to 5, 2000 is lowered to 1000, and 50 is within range and taken
        // as is.
        MenuTestSupport.enter(screen, "2");
        assertEquals("5 mm at least", 5f, label.getWidth(), 0.01f);
        PrintToPrinterTest.tap(screen, width, 0);
        MenuTestSupport.enter(screen, "2000");
        assertEquals("1000 mm at most", 1000f, label.getWidth(), 0.01f);
        PrintToPrinterTest.tap(screen, width, 0);
        MenuTestSupport.enter(screen, "50");
        assertEquals(50f, label.getWidth(), 0.01f);
        // The page image is the label's first child, and its logical width must follow the label
        // to 50.
        assertEquals("the page image follows the width", 50f, ((ImageControl) label.getChild(0)).getLogicalWidth(), 0.01f);
    }

    /** The PDF print screen opened from Main with no size kept from before. */
    private static PrintPDFActivity pdfScreen() {
        // Deleting the saved PDF settings makes every PDF test start from the default size. delete
        // simply returns false when the file does not exist.
        new File(AppPaths.CONFIG_DIR + "PdfConfig.bin").delete();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppScreens.idle();
        // pages of a PDF can't be drawn here (no PdfRenderer): the file stays unread
        PrintPDFActivity.start(main, new File(main.getFilesDir(), "doc.pdf").getPath(), null);
        // start only records an intent on main, and the screen is built from that recorded intent.
        PrintPDFActivity screen = Robolectric.buildActivity(PrintPDFActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        AppScreens.idleFor(100);
        return screen;
    }

    @Test
    public void pdfScreenKeepsTheLabelWidthWhenTheInputIsNoNumber() throws Exception {
        PrintPDFActivity screen = pdfScreen();
        LabelControl label = ((LabelView) screen.findViewById(ViewIds.labelview_cable_print)).getLabelControl();
        PrintToPrinterTest.tap(screen, ResourceUtils.getString(StringIds.wdvc_printer_print_width), 0);
        // abc is not a number, so the width keeps its 40 mm default.
        MenuTestSupport.enter(screen, "abc");
        assertEquals(40f, label.getWidth(), 0.01f);
    }

    @Test
    public void unreadableSharedJobIsRefused() {
        // The text null parses to no job. The screen refuses it with the same toast and clears
        // ShareData, so the next start does not read the job again.
        DzApplication.prefs.put("ShareData", "null");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppScreens.idle();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(PrintSharedDataActivity.class.getName(), next.getComponent().getClassName());
        PrintSharedDataActivity shared = Robolectric.buildActivity(PrintSharedDataActivity.class, next).setup().get();
        AppScreens.idle();
        assertTrue(ShadowToast.showedToast("数据解析失败"));
        assertEquals("the job is read once", "", DzApplication.prefs.get("ShareData", ""));
    }

    @Test
    public void photoFromTheAlbumIsCroppedOntoThePhotoPrintScreen() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the whole direct photo path from a fresh home and requires a label with at least
        // one child.
        LabelControl label = printPhotoDirectly(main, HomeJobsTest.home(main));
        assertNotNull(label);
        assertTrue("the photo is on the label", label.getChildCount() > 0);
    }

    /** Prints a photo from the album directly from Home, through the crop screen; returns the photo print screen's label. */
    private static LabelControl printPhotoDirectly(MainActivity main, HomeFragment home) throws Exception {
        // Chooses direct printing in the photo dialog, then the album in the source list that
        // follows.
        printButton(home, StringIds.wd_print_photo).performClick();
        AppScreens.clickableFor(HomeJobsTest.dialogView(home, "SelectImageButtonDialog"),
                ResourceUtils.getString(StringIds.wd_select_print_directly)).performClick();
        AppScreens.idleFor(600); // the source list follows once the first dialog is gone
        AppScreens.clickableFor(HomeJobsTest.dialogView(home, "AlertListDialog"),
                ResourceUtils.getString(StringIds.DzCommon_album)).performClick();
        AppScreens.idle();
        // The album is opened for a result with ACTION_PICK, and the test supplies that result
        // itself.
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        File photo = new File(main.getFilesDir(), "photo.png");
        // The picked file must exist on disk, unlike gone.png in the next test, which takes the
        // unreadable path.
        Files.write(photo.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        // receiveResult delivers the pick back to main as if the album had answered with this
        // file's URI.
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        AppScreens.idle();

        // Skips recorded starts that have no component, such as implicit intents, until it reaches
        // the explicit crop screen intent.
        Intent next = shadowOf(main).getNextStartedActivity();
        while (next != null && next.getComponent() == null) next = shadowOf(main).getNextStartedActivity();
        assertEquals(DzImageCropActivity.class.getName(), next.getComponent().getClassName());
        DzImageCropActivity crop = Robolectric.buildActivity(DzImageCropActivity.class, next).setup().get();
        AppScreens.idle();
        // Confirming the crop must finish the crop screen. The photo screen's start may be
        // recorded on the crop activity or on main, so both are checked.
        crop.findViewById(ViewIds.title_opttext).performClick();
        AppScreens.idle();
        assertTrue(crop.isFinishing());
        Intent print = shadowOf(crop).getNextStartedActivity();
        if (print == null) print = shadowOf(main).getNextStartedActivity();
        assertNotNull("the photo print screen opens", print);
        assertEquals(PrintPhotoActivity.class.getName(), print.getComponent().getClassName());
        PrintPhotoActivity screen = Robolectric.buildActivity(PrintPhotoActivity.class, print).setup().get();
        AppScreens.idleFor(100);
        return ((LabelView) screen.findViewById(ViewIds.labelview_label_print)).getLabelControl();
    }

    @Test
    public void directPhotoPrintAfterAnUnreadablePickIgnoresTheEarlierFrame() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        HomeFragment home = HomeJobsTest.home(main);
        // a frame is chosen, then the album returns a photo that is not there
        printButton(home, StringIds.wd_print_photo).performClick();
        AppScreens.clickableFor(HomeJobsTest.dialogView(home, "SelectImageButtonDialog"),
                ResourceUtils.getString(StringIds.wd_select_use_frame)).performClick();
        AppScreens.idle();
        Intent pickFrame = shadowOf(main).getNextStartedActivity();
        assertEquals(SelectLabelActivity.class.getName(), pickFrame.getComponent().getClassName());
        SelectLabelActivity frames = Robolectric.buildActivity(SelectLabelActivity.class, pickFrame).setup().get();
        // Calls the picker's callback directly with a frame path as the chosen frame. The file
        // frame.wdfx is never written.
        frames.callback.onOk(frames, new File(main.getFilesDir(), "frame.wdfx").getPath());
        // Waits for the picker's dialog to close before the album list is used, as in
        // printPhotoDirectly.
        AppScreens.idleFor(600);
        AppScreens.clickableFor(HomeJobsTest.dialogView(home, "AlertListDialog"),
                ResourceUtils.getString(StringIds.DzCommon_album)).performClick();
        AppScreens.idle();
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        // gone.png is never created, so the returned photo cannot be read.
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File(main.getFilesDir(), "gone.png"))));
        AppScreens.idle();
        // Drains every recorded start and checks that none of them is the crop screen. This also
        // empties the queue, so printPhotoDirectly reads only the starts it causes.
        for (Intent started; (started = shadowOf(main).getNextStartedActivity()) != null; ) {
            assertFalse("nothing is cropped", DzImageCropActivity.class.getName().equals(started.getComponent() == null ? null : started.getComponent().getClassName()));
        }

        // then the person prints a photo directly
        LabelControl label = printPhotoDirectly(main, home);
        // The direct print that follows must build a new label from the photo, with no trace of
        // the frame chosen earlier.
        assertNotNull("a new label is made from the photo, not the frame", label);
        assertTrue("the photo is on the label", label.getChildCount() > 0);
    }
}
