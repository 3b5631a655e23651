/*
 * Robolectric tests drive the main screen's Template tab the way a person would: they save labels
 * into the local template directory, switch the tab to its local or cloud list, tap rows, and then
 * check the activity started next or what the template caches hold. Fixture helpers
 * (saveLocalTemplate, cloudTabWithATemplate) prepare templates, and row helpers (tapRow, localRow)
 * find rows by adapter position, so rows beyond the visible area are reached too. Template and
 * group names carry a System.nanoTime suffix so entries left by an earlier test do not match.
 * Tests that log in open the account server with AccountSupport.start and always sign out and stop
 * it in finally.
 */
package com.syrovia.weidacore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import app.storage.AppPaths;

import com.syrovia.cloud.account.WdAccount;
import com.syrovia.cloud.template.WdLabelTemplate;
import com.syrovia.cloud.template.WdLabelTemplateBatchRequest;
import com.syrovia.cloud.template.WdLabelTemplateCache;
import com.syrovia.cloud.template.WdLabelTemplateGroupCache;
import com.syrovia.cloud.template.WdLabelTemplateManager;
import com.syrovia.common.DzApplication;
import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.scanurl.ScanURL;
import com.syrovia.scanurl.TemplateURL;
import com.syrovia.weidacore.base.MyListViewActivity;
import com.syrovia.weidacore.main.ScanToTemplateActivity;

import app.group.ui.TemplateListItem;
import com.syrovia.editor.label.manager.LabelViewSettings;
import com.syrovia.editor.label.view.LabelView;
import com.syrovia.view.ResourceUtils;
import com.syrovia.weidacore.fragment.TemplateFragment;
import com.syrovia.weidacore.main.EditorActivity;
import com.syrovia.weidacore.main.MainActivity;
import com.syrovia.weidacore.main.MyApplication;
import com.syrovia.weidacore.main.SearchLabelActivity;
import com.syrovia.weidacore.main.SetLabelGroupActivity;
import com.syrovia.weidabase.view.MyEditTextView;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import app.resources2.StringIds;
import app.resources2.ViewIds;

/** The Template tab: local templates open in the editor; groups are made from the local tab. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class TemplatesTabTest {

    /**
     * Runs before every test, so each one starts signed out and with the local template directory
     * present.
     */
    @Before
    public void agreed() {
        AppScreens.agreed();
        // saveLocalTemplate writes into this directory, so it must exist first; mkdirs returns
        // false when the directory already exists, and that result is ignored.
        new File(AppPaths.LOCAL_DIR).mkdirs();
        // the local tabs are used signed out (an account of an earlier test stays signed in)
        AccountSupport.logout();
    }

    /** A label saved among the local templates, as the editor's "save as template" (saveLabelAs) leaves it. */
    static String saveLocalTemplate(String name) {
        // An empty label sized 40 by 30 whose name is the one the tests later look for in lists
        // and in the editor.
        LabelControl label = LabelControl.create(null, new LabelViewSettings(true));
        label.setLabelWidth(40);
        label.setLabelHeight(30);
        label.setLabelName(name);
        // The file name is a random upper-case UUID plus ".wdfx", so repeated calls with the same
        // name still make separate files; the plain concatenation needs LOCAL_DIR to end with a
        // separator.
        String file = AppPaths.LOCAL_DIR + UUID.randomUUID().toString().toUpperCase() + ".wdfx";
        assertTrue(label.saveToFile(file, false));
        // Each save is wrapped in assertTrue, so a failed write stops the test here instead of
        // surfacing later as a missing row.
        assertTrue(LabelControl.loadLabel(file, new LabelViewSettings(false)).save()); // the template id follows the file name
        // The template entry is read back from the written file, tagged with the local directory
        // and added to the template cache for that directory, which is where the tab's local list
        // is read from.
        WdLabelTemplate template = WdLabelTemplateCache.loadTemplateWithFilePath(file);
        template.direPath = AppPaths.LOCAL_DIR;
        WdLabelTemplateCache.addTemplateList(new ArrayList<>(List.of(template)), AppPaths.LOCAL_DIR);
        return file;
    }

    /**
     * Clicks the bottom-bar Template button, waits for the switch, then returns the first
     * TemplateFragment attached to the activity; if none is attached the test fails with a message
     * instead of a NullPointerException later.
     */
    static TemplateFragment templateTab(MainActivity main) {
        main.findViewById(ViewIds.btn_template).performClick();
        AppScreens.idle();
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (f instanceof TemplateFragment) return (TemplateFragment) f;
        throw new AssertionError("no template tab");
    }

    /** Taps the row of a list that shows the text, as a person does. */
    static void tapRow(View root, ListView list, String text) {
        // The cast needs the list to live in a FragmentActivity, which holds for every caller
        // here.
        AccountScreensTest.laidOut((androidx.fragment.app.FragmentActivity) list.getContext());
        // rows below the screen are reached as by scrolling: each position's row as the list makes it
        for (int position = 0; position < list.getCount(); position++) {
            // getView with a null convertView inflates a new row for each position, so rows the
            // list has not attached as children can still be searched.
            View row = list.getAdapter().getView(position, null, list);
            // A freshly inflated row has no size, so it is laid out before findText looks through
            // it.
            AppScreens.layOut(row, 300);
            if (AppScreens.findText(row, text) != null) {
                // performItemClick passes the position and the adapter's item id to the list's
                // item-click listener, just as a real tap would.
                list.performItemClick(row, position, list.getItemIdAtPosition(position));
                AppScreens.idle();
                return;
            }
        }
        // The failure message lists every text under root, which shows what the list held when the
        // row was not found.
        throw new AssertionError("no row " + text + " in " + AccountScreensTest.texts(root));
    }

    @Test
    public void localTemplateOpensInTheEditor() {
        String file = saveLocalTemplate("Shelf tag");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TemplateFragment tab = templateTab(main);
        // The tab opens on another page, so the local radio button is clicked before the local
        // list is used.
        tab.getView().findViewById(ViewIds.pager_radio_local).performClick();
        AppScreens.idle();

        tapRow(tab.getView(), tab.getView().findViewById(ViewIds.template_local_list), "Shelf tag");
        // getNextStartedActivity removes the intent from the shadow's queue and returns null when
        // nothing was started, which the next assertion catches.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(EditorActivity.class.getName(), intent.getComponent().getClassName());
        // The editor is built from the same intent the row click produced, so the test checks what
        // the editor actually loads, not only which screen was requested.
        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class, intent).setup().get();
        AppScreens.idle();
        LabelControl label = ((LabelView) editor.findViewById(ViewIds.labelview_editor)).getLabelControl();
        assertEquals("Shelf tag", label.getLabelName());
    }

    @Test
    public void newGroupNeedsANameAndAUniqueOne() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TemplateFragment tab = templateTab(main);
        tab.getView().findViewById(ViewIds.pager_radio_local).performClick();
        AppScreens.idle();
        View create = tab.getView().findViewById(ViewIds.create_local_user);

        // An empty name is refused, and only the enter-name toast appears.
        create.performClick();
        enterInTab(tab, "");
        assertTrue(ShadowToast.showedToast(ResourceUtils.getString(StringIds.DzDataController_local_group_enter_name)));

        // The remainder keeps a suffix from 0 to 9999, for example nanoTime 123456789 gives "Shelf
        // 6789", so the group is new to this run.
        String group = "Shelf " + System.nanoTime() % 10000;
        create.performClick();
        enterInTab(tab, group);
        // the group is added on a worker thread, then the tab's list is refreshed from the main thread
        AccountSupport.waitFor(() -> WdLabelTemplateManager.shownGroupList().contains(group) && shows(tab, group));
        AppScreens.layOut(tab.getView(), 20000); // tall enough for every row, as by scrolling
        assertNotNull(AppScreens.findText(tab.getView(), group));

        // Entering the same name a second time is refused with the same-name toast, so group names
        // stay unique.
        create.performClick();
        enterInTab(tab, group);
        assertTrue(ShadowToast.showedToast(ResourceUtils.getString(StringIds.DzDataController_local_group_same_name)));
    }

    /**
     * Lays the whole tab out very tall on every poll, so rows the list adds after a refresh exist
     * as views before findText searches for the text.
     */
    private static boolean shows(TemplateFragment tab, String text) {
        AppScreens.layOut(tab.getView(), 20000);
        return AppScreens.findText(tab.getView(), text) != null;
    }

    /** The template tab of a new main screen, on its local list. */
    private static TemplateFragment localTab(MainActivity main) {
        TemplateFragment tab = templateTab(main);
        tab.getView().findViewById(ViewIds.pager_radio_local).performClick();
        AppScreens.idle();
        return tab;
    }

    /** Adapter position of the local list's row for the template name, or -1. */
    private static int localRow(TemplateFragment tab, String name) {
        ListView list = tab.getView().findViewById(ViewIds.template_local_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            WdLabelTemplate shown = item instanceof TemplateListItem ? ((TemplateListItem) item).loadTemplate() : null;
            if (shown != null && name.equals(shown.templateName)) return i;
        }
        return -1;
    }

    @Test
    public void multiSelectDeletesTheTickedLocalTemplate() {
        // The suffix keeps the template name unique, so the -1 check after deleting cannot be
        // confused by a template an earlier test left behind.
        String name = "Bin tag " + System.nanoTime() % 100000;
        String file = saveLocalTemplate(name);
        // the splash's first start makes the local account a manager login, which may change templates
        com.syrovia.cloud.account.WdAccountConfiguration.getWdLocalAccount().accountInfo.loginType =
                com.syrovia.cloud.account.ActLoginType.WdLoginTypeUserByManagerPSW.getValue();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TemplateFragment tab = localTab(main);
        // Switches the local list into multi-select mode, where tapping a card ticks the template
        // instead of opening it.
        tab.getView().findViewById(ViewIds.ll_template_mutiple_select_view).performClick();
        AppScreens.idle();
        ListView list = tab.getView().findViewById(ViewIds.template_local_list);
        // in multi-select a person ticks a template by tapping its card
        list.getAdapter().getView(localRow(tab, name), null, list).findViewById(ViewIds.layout_label).performClick();
        AppScreens.idle();
        assertTrue(((android.widget.TextView) tab.getView().findViewById(ViewIds.text_tip)).getText().length() > 0); // "(1 selected)"

        // Delete opens a confirmation whose button is found by its wd_delete_template label;
        // idleFor(500) then gives the deletion and the list refresh time to finish.
        tab.getView().findViewById(ViewIds.img_delete).performClick();
        AppScreens.idle();
        AccountScreensTest.tap(main, ResourceUtils.getString(StringIds.wd_delete_template));
        AppScreens.idleFor(500);
        // The file is gone from disk, its row is gone from the list, and bottom_view is hidden
        // again.
        assertTrue(!new File(file).exists());
        assertEquals(-1, localRow(tab, name));
        assertEquals(View.GONE, tab.getView().findViewById(ViewIds.bottom_view).getVisibility());
    }

    @Test
    public void sortByNameDescendingReordersTheLocalList() {
        // Both names share the same stamp, so only "A" and "B" decide their order: "Sort A 123"
        // comes before "Sort B 123".
        String stamp = " " + System.nanoTime() % 100000;
        saveLocalTemplate("Sort A" + stamp);
        saveLocalTemplate("Sort B" + stamp);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TemplateFragment tab = localTab(main);
        tab.getView().findViewById(ViewIds.ll_template_sort_view).performClick();
        AppScreens.idle();
        AccountScreensTest.tap(main, ResourceUtils.getString(StringIds.wd_template_sort_name_descending));
        // Without this check a missing row would give -1, and -1 would pass the next comparison.
        assertTrue(localRow(tab, "Sort B" + stamp) >= 0);
        assertTrue(localRow(tab, "Sort B" + stamp) < localRow(tab, "Sort A" + stamp));

        // Sorting ascending afterwards must swap the two rows back, which shows the sort choice,
        // not the insertion order, decides the order.
        tab.getView().findViewById(ViewIds.ll_template_sort_view).performClick();
        AppScreens.idle();
        AccountScreensTest.tap(main, ResourceUtils.getString(StringIds.wd_template_sort_name_ascending));
        assertTrue(localRow(tab, "Sort A" + stamp) < localRow(tab, "Sort B" + stamp));
    }

    /** Types into the tab's input dialog (shown by the fragment) and confirms. */
    private static void enterInTab(TemplateFragment tab, String text) {
        AppScreens.idle();
        // The input dialog is a child of the fragment, so it is looked up in the child fragment
        // manager under the tag "InputDialog", not in the activity's manager.
        androidx.fragment.app.DialogFragment f = (androidx.fragment.app.DialogFragment) tab.getChildFragmentManager().findFragmentByTag("InputDialog");
        assertNotNull(f);
        // When the fragment shows a real dialog its views live in the dialog window's decor view;
        // otherwise they are the fragment's own view.
        View d = f.getDialog() != null ? f.getDialog().getWindow().getDecorView() : f.getView();
        ((android.widget.EditText) d.findViewById(ViewIds.view_edittext1)).setText(text);
        d.findViewById(ViewIds.tip_dialog_right_btn).performClick();
        AppScreens.idle();
    }

    /**
     * Checks that the search bar starts SearchLabelActivity, then builds a new instance of that
     * class without the intent, so no extras reach it.
     */
    private static SearchLabelActivity openSearch() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TemplateFragment tab = templateTab(main);
        tab.getView().findViewById(ViewIds.rl_search).performClick();
        assertEquals(SearchLabelActivity.class.getName(), AppScreens.nextStarted(main));
        return Robolectric.buildActivity(SearchLabelActivity.class).setup().get();
    }

    private static void search(SearchLabelActivity search, String text) {
        ((MyEditTextView) search.findViewById(ViewIds.civ_search_view)).setInputText(text);
        // Waits 200 ms after setting the text so the search can run, then lays the screen out so
        // its results can be looked through.
        AppScreens.idleFor(200);
        AccountScreensTest.laidOut(search);
    }

    @Test
    public void searchFindsTheTemplateOpensItAndKeepsTheKeyword() {
        String name = "Freezer " + System.nanoTime() % 100000;
        saveLocalTemplate(name);
        SearchLabelActivity search = openSearch();
        // "Freezer " is 8 characters, so substring(0, 9) keeps it plus the first digit of the
        // suffix, for example "Freezer 4"; the search runs on a prefix of the name, not the whole
        // name.
        search(search, name.substring(0, 9));
        ListView results = search.findViewById(ViewIds.searched_label_list);
        assertEquals(View.VISIBLE, results.getVisibility());
        // Submits the keyword, which the second search screen later offers as a history tag.
        search.onSearchSubmit();
        AppScreens.idleFor(200);

        // The result row is tapped as a person would, and opening it must start the editor.
        tapRow(search.getWindow().getDecorView(), results, name);
        assertEquals(EditorActivity.class.getName(), AppScreens.nextStarted(search));

        // the keyword is offered as a history tag the next time
        SearchLabelActivity again = openSearch();
        AccountScreensTest.laidOut(again);
        assertNotNull(AppScreens.findText(again.findViewById(ViewIds.flowlayout), name.substring(0, 9)));
    }

    @Test
    public void searchWithoutMatchShowsTheNothingFoundView() {
        SearchLabelActivity search = openSearch();
        // The nanoTime suffix makes a keyword that no saved template contains, so the list is
        // hidden and the empty view shows the no-match message.
        search(search, "no-such-template-" + System.nanoTime());
        assertEquals(View.GONE, search.findViewById(ViewIds.searched_label_list).getVisibility());
        assertEquals(View.VISIBLE, search.findViewById(ViewIds.search_empty_view).getVisibility());
        assertNotNull(AppScreens.findText(search.findViewById(ViewIds.search_empty_view),
                ResourceUtils.getString(StringIds.wd_message_no_matching_template_was_found)));
    }

    /** Lets the test's cloud answers come back, then logs out the account it logged in (else later tests stay logged in). */
    private static void signOut() throws Exception {
        AccountSupport.settle();
        AccountSupport.logout();
    }

    /** Logged in with one template uploaded to the account; the Template tab shows the cloud tab with its row. */
    private static Object[] cloudTabWithATemplate() throws Exception {
        WdAccount account = AccountSupport.registeredAndLoggedIn("secret1");
        // Reads the private downloadDirePath field of the account's batch request through
        // reflection and polls until it is null, and only then saves and uploads the test
        // template.
        Field running = WdLabelTemplateBatchRequest.class.getDeclaredField("downloadDirePath");
        running.setAccessible(true);
        AccountSupport.waitFor(() -> running.get(account.batchRequest()) == null);
        String name = "Cloud tag " + System.nanoTime() % 100000;
        // The template is saved locally first and loaded from that file, giving upload a full
        // template record.
        WdLabelTemplate template = WdLabelTemplateCache.loadTemplateWithFilePath(saveLocalTemplate(name));
        AtomicBoolean uploaded = new AtomicBoolean();
        // The upload targets only the account's own user id; its callback sets the flag that the
        // next line polls.
        account.uploadLabelTemplateList(new ArrayList<>(List.of(template)), List.of(account.accountInfo.userID), () -> uploaded.set(true));
        AccountSupport.waitFor(uploaded::get);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TemplateFragment tab = templateTab(main);
        AccountScreensTest.laidOut(main);
        // The cloud list fills asynchronously after the radio click, so the row is polled for
        // instead of read at once.
        tab.getView().findViewById(ViewIds.pager_radio_cloud).performClick();
        ListView cloud = tab.getView().findViewById(ViewIds.temp_list_cloud);
        // A one-element array lets the lambda store the found index, because a captured local must
        // be effectively final; the scan keeps the last matching position.
        int[] row = {-1};
        AccountSupport.waitFor(() -> {
            for (int i = 0; i < cloud.getAdapter().getCount(); i++) {
                Object item = cloud.getAdapter().getItem(i);
                WdLabelTemplate shown = item instanceof TemplateListItem ? ((TemplateListItem) item).loadTemplate() : null;
                if (shown != null && name.equals(shown.templateName)) row[0] = i;
            }
            return row[0] >= 0;
        }, () -> AccountScreensTest.texts(tab.getView()));
        return new Object[]{main, tab, cloud, row[0]};
    }

    @Test
    public void cloudTabListsTheAccountsUploadedTemplate() throws Exception {
        // start comes before the try, and signOut and stop run in finally, so a failed assertion
        // does not leave the account logged in for later tests.
        AccountSupport.start();
        try {
            Object[] t = cloudTabWithATemplate();
            ListView cloud = (ListView) t[2];
            int row = (Integer) t[3];
            // A fresh row view for the found position is passed to performItemClick, as tapRow
            // does, and the tap must start the editor.
            cloud.performItemClick(cloud.getAdapter().getView(row, null, cloud), row, cloud.getItemIdAtPosition(row));
            AppScreens.idle();
            assertEquals(EditorActivity.class.getName(), AppScreens.nextStarted((MainActivity) t[0]));
        } finally {
            signOut();
            AccountSupport.stop();
        }
    }

    @Test
    public void scanToTemplateMakesAShareCodeThatCanBeCopied() throws Exception {
        // The previous debugMode is saved and restored in finally, so later tests see the flag as
        // it was.
        boolean was = DzApplication.debugMode;
        AccountSupport.start();
        try {
            DzApplication.debugMode = true; // the row's QR button is offered in debuggable builds only
            Object[] t = cloudTabWithATemplate();
            MainActivity main = (MainActivity) t[0];
            ListView cloud = (ListView) t[2];
            View row = cloud.getAdapter().getView((Integer) t[3], null, cloud);
            // The row's set-template button opens an AlertListDialog, and the action inside is
            // chosen by its label text.
            row.findViewById(ViewIds.item_label_set_template).performClick();
            AppScreens.idle();
            View actions = AccountScreensTest.dialog(main, "AlertListDialog");
            AppScreens.clickableFor(actions, "使用单张模板生成二维码").performClick();
            AppScreens.idle();

            // The action starts MyListViewActivity, which is built from that intent so it receives
            // the same extras.
            Intent page = shadowOf(main).getNextStartedActivity();
            MyListViewActivity settings = Robolectric.buildActivity(MyListViewActivity.class, page).setup().get();
            AccountScreensTest.tap(settings, "生成二维码");
            // The next screen starts asynchronously, so the test peeks until an intent is queued
            // and only then removes it.
            AccountSupport.waitFor(() -> shadowOf(settings).peekNextStartedActivity() != null);
            Intent next = shadowOf(settings).getNextStartedActivity();
            assertEquals(ScanToTemplateActivity.class.getName(), next.getComponent().getClassName());

            ScanToTemplateActivity qr = Robolectric.buildActivity(ScanToTemplateActivity.class, next).setup().get();
            ImageView image = qr.findViewById(ViewIds.qrcode_view);
            // The QR image is drawn asynchronously; copying is only tapped once the ImageView has
            // a drawable.
            AccountSupport.waitFor(() -> image.getDrawable() != null);
            AccountScreensTest.tap(qr, "复制二维码");
            assertTrue(ShadowToast.showedToast("已复制"));
            // The copied clipboard text must decode through ScanURL.decode to a TemplateURL; the
            // link itself is the failure message, so a bad link shows in the report.
            ClipboardManager clipboard = (ClipboardManager) qr.getSystemService(Context.CLIPBOARD_SERVICE);
            String link = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
            assertTrue(link, ScanURL.decode(link) instanceof TemplateURL);
        } finally {
            DzApplication.debugMode = was;
            signOut();
            AccountSupport.stop();
        }
    }

    @Test
    public void groupPickedForATemplateWithoutGroupsIsSavedWithoutAStrayComma() {
        String name = "Crate tag " + System.nanoTime() % 100000;
        String file = saveLocalTemplate(name);
        WdLabelTemplate template = WdLabelTemplateCache.loadWdLabelTemplateByFilePath(file);
        template.templateGroup = ""; // as saved once its groups were cleared
        // The empty group field is written back to the template file, so the group screen starts
        // from a template with no groups.
        WdLabelTemplateCache.reviseWdLabelTemplateByFilePath(template, file);
        String group = "Crates " + System.nanoTime() % 10000;
        // The group is added to the group cache before the main screen is built, so the group
        // screen lists it.
        WdLabelTemplateGroupCache.addGroup(group);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TemplateFragment tab = localTab(main);
        ListView list = tab.getView().findViewById(ViewIds.template_local_list);
        // The row's set-group button must start SetLabelGroupActivity, which is then built from
        // that same intent.
        list.getAdapter().getView(localRow(tab, name), null, list).findViewById(ViewIds.item_label_set_group).performClick();
        AppScreens.idle();

        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SetLabelGroupActivity.class.getName(), intent.getComponent().getClassName());
        SetLabelGroupActivity groups = Robolectric.buildActivity(SetLabelGroupActivity.class, intent).setup().get();
        ListView groupList = groups.findViewById(ViewIds.searched_label_list);
        // Each row of the group list is laid out and searched like tapRow does, and only the row
        // showing the new group's text is tapped.
        for (int position = 0; position < groupList.getCount(); position++) {
            View row = groupList.getAdapter().getView(position, null, groupList);
            AppScreens.layOut(row, 300);
            if (AppScreens.findText(row, group) != null) row.performClick(); // ticks the group
        }
        // The title-bar option saves the ticked groups; the stored value must equal the group name
        // exactly, so a result such as ",Crates 42" with a leading comma fails.
        groups.onTitleOptionClick(null);
        AppScreens.idle();
        assertEquals(group, WdLabelTemplateCache.loadWdLabelTemplateByFilePath(file).templateGroup);
    }
}
