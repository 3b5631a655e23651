package com.syrovia.weida;

import static com.syrovia.weida.VersionScreens.follow;
import static com.syrovia.weida.VersionScreens.idle;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.resources2.ViewIds;
import app.storage.AppPaths;

import com.syrovia.android.weida.R;
import com.syrovia.cloud.login.LoginManager;
import com.syrovia.common.StringUtils;
import com.syrovia.editor.label.control.ContentControl;
import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.editor.label.control.TextControl;
import com.syrovia.editor.label.view.LabelView;
import com.syrovia.weida.main.LoginActivity;
import com.syrovia.weidacore.main.EditorActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

/**
 * The steps versions A and B share (their screens have the same views): from Home's "new" to the
 * editor, a label bound to data rows, the rows of a data preview, the login from the Template tab.
 */
public final class VersionFlows {
    private VersionFlows() {
    }

    /** The version's MainActivity, started, with the given tab button tapped. */
    public static <T extends FragmentActivity> T mainOn(Class<T> mainClass, int tabButton) {
        T main = Robolectric.buildActivity(mainClass).setup().get();
        main.findViewById(tabButton).performClick();
        idle();
        return main;
    }

    /** Home's function buttons beside the recent label, in their order: new, edit, print, ... */
    public static View functionButton(View home, int index) {
        // The grid's rows are flattened in row order, so index 0 is "new" and 2 is "print". Every
        // child of layout_function must be a ViewGroup.
        List<View> buttons = new ArrayList<>();
        ViewGroup grid = home.findViewById(R.id.layout_function);
        for (int r = 0; r < grid.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) grid.getChildAt(r);
            for (int c = 0; c < row.getChildCount(); c++) buttons.add(row.getChildAt(c));
        }
        return buttons.get(index);
    }

    /** Home's "new" (the empty view, or the new button beside a recent label) up to the editor. */
    public static EditorActivity newLabelInEditor(Class<? extends FragmentActivity> mainClass, Class<? extends Fragment> homeClass,
                                                  Class<? extends Activity> newLabelPage) {
        FragmentActivity main = mainOn(mainClass, R.id.btn_main);
        View home = VersionScreens.fragment(main, homeClass).getView();
        View empty = home.findViewById(R.id.main_null_view);
        // The empty view is shown only when there is no recent label. Otherwise the new button
        // beside the label is used.
        if (empty.isShown()) {
            empty.performClick();
        } else {
            functionButton(home, 0).performClick(); // "new"
        }
        idle();
        Activity page = follow(main, newLabelPage);
        page.findViewById(R.id.btn_create_new).performClick();
        return follow(page, EditorActivity.class);
    }

    public static void save(EditorActivity editor) {
        editor.findTitleView(ViewIds.title_option_2).performClick();
        idle();
    }

    /** A label made from Home with a text bound to the Name column of three csv rows of the data folder, saved. */
    public static LabelControl savedLabelWithRows(Class<? extends FragmentActivity> mainClass, Class<? extends Fragment> homeClass,
                                                  Class<? extends Activity> newLabelPage) throws Exception {
        EditorActivity editor = newLabelInEditor(mainClass, homeClass, newLabelPage);
        LabelControl label = ((LabelView) editor.findViewById(ViewIds.labelview_editor)).getLabelControl();
        File csv = new File(AppPaths.DATA_DIR, "fruit.csv");
        // Overwritten on each call. The header Name plus three CRLF rows gives the preview 4
        // items. The file must exist before setDataFile reads it.
        Files.write(csv.toPath(), "Name\r\nApple\r\nPear\r\nPlum\r\n".getBytes(StandardCharsets.UTF_8));
        TextControl text = (TextControl) label.createControl("Text");
        text.setContentType(ContentControl.ContentType.Excel);
        text.setDataColumnName("[Name]");
        label.addChild(text);
        assertTrue(label.setDataFile(csv.getPath()));
        save(editor);
        return label;
    }

    /** Taps a row (0 is the header) of a data preview's list. */
    public static void tapRow(RecyclerView rows, int position) {
        // Laid out, idled, then laid out again. The adapter's rows are bound by work the first
        // layout posts, and findViewByPosition returns null for any row that has not been laid
        // out.
        VersionScreens.laidOut(rows.getRootView());
        idle();
        VersionScreens.laidOut(rows.getRootView());
        View row = rows.getLayoutManager().findViewByPosition(position);
        assertNotNull("row " + position + " of " + rows.getAdapter().getItemCount(), row);
        row.findViewById(R.id.data_item_view).performClick();
        idle();
    }

    /** Switches on the switch of the list row showing this text. */
    public static void switchOn(View root, int textId) {
        View row = VersionScreens.findText(VersionScreens.laidOut(root), root.getContext().getString(textId));
        assertNotNull(VersionScreens.texts(root), row);
        while (!(row.getParent() instanceof ListView)) row = (View) row.getParent();
        row.findViewById(com.syrovia.view.ViewIds.listitem_switcher).performClick();
        idle();
    }

    /**
     * Logs the stand-in's team in from the Template tab (version A's login screen), after adding the
     * given user to it. Returns the started MainActivity.
     */
    public static <T extends FragmentActivity> T loggedInOnTemplate(Class<T> mainClass, Class<? extends Fragment> templateClass,
                                                                     String user) throws Exception {
        // The user is added before logging in so the login info lists it. Both passwords go
        // through appendAt, as the login screen sends them.
        VersionCloud.addUser(VersionCloud.TEAM, StringUtils.appendAt(VersionCloud.TEAM_PASSWORD), user, StringUtils.appendAt("pw2"));
        T main = mainOn(mainClass, R.id.btn_template);
        // A login from an earlier test is restored when the program starts. Without this logout,
        // the Template tab would not offer login_login.
        LoginManager.logout(); // a login of an earlier test is restored at the program's start
        idle();
        View template = VersionScreens.fragment(main, templateClass).getView();
        template.findViewById(R.id.login_login).performClick();
        LoginActivity login = follow(main, LoginActivity.class);
        ((EditText) login.findViewById(R.id.login_factory)).setText(VersionCloud.TEAM);
        ((EditText) login.findViewById(R.id.login_name)).setText(VersionCloud.TEAM);
        ((EditText) login.findViewById(R.id.login_password)).setText(VersionCloud.TEAM_PASSWORD);
        login.findViewById(R.id.login_login).performClick();
        // The login answer arrives from the network. waitFor pumps the main looper until the login
        // screen finishes.
        VersionCloud.waitFor(login::isFinishing);
        assertTrue(LoginManager.isLoginCloud());
        // This tap starts the login info activity, which callers then follow.
        template.findViewById(R.id.login_user_view).performClick();
        idle();
        return main;
    }

    /** A user name not yet on the stand-in (other runs may share it). */
    public static String fresh(String name) {
        // The remainder is not zero-padded, so the length varies, e.g. "ann" with 482913 gives
        // "ann482913".
        return name + System.nanoTime() % 1000000;
    }

    /** Types into the input dialog shown on the screen and confirms it. */
    public static void answer(FragmentActivity screen, String text) {
        idle();
        DialogFragment dialog = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("InputDialog");
        assertNotNull("an input dialog is shown", dialog);
        // getDialog is non-null only once the dialog is shown, hence the idle first.
        View d = dialog.getDialog().getWindow().getDecorView();
        ((EditText) d.findViewById(com.syrovia.view.ViewIds.view_edittext1)).setText(text);
        d.findViewById(com.syrovia.view.ViewIds.tip_dialog_right_btn).performClick();
        idle();
    }

    /**
     * The login info of the team lists the given user (loaded from the cloud); tapping it opens
     * the version's user detail showing it.
     */
    public static void loginInfoOpensTheUser(Class<? extends FragmentActivity> mainClass, Class<? extends Fragment> templateClass,
                                             Class<? extends Activity> loginInfoClass, Class<? extends Activity> userDetailClass) throws Exception {
        String ann = fresh("ann");
        Activity info = follow(loggedInOnTemplate(mainClass, templateClass, ann), loginInfoClass);
        View root = info.getWindow().getDecorView();
        // The user list loads from the cloud after the screen opens, so this polls for it.
        VersionCloud.waitFor(() -> VersionScreens.findText(VersionScreens.laidOut(root), ann) != null);

        VersionScreens.tap(root, ann);
        Activity detail = follow(info, userDetailClass);
        assertNotNull(VersionScreens.texts(VersionScreens.laidOut(detail)), VersionScreens.findText(VersionScreens.laidOut(detail), ann));
    }

    /** Home's page info of a label bound to three rows opens the version's preview; a tapped row closes it. */
    public static void homePreviewPicksARow(Class<? extends FragmentActivity> mainClass, Class<? extends Fragment> homeClass,
                                            Class<? extends Activity> newLabelPage, Class<? extends Activity> previewClass) throws Exception {
        savedLabelWithRows(mainClass, homeClass, newLabelPage);
        FragmentActivity main = mainOn(mainClass, R.id.btn_main);
        VersionScreens.fragment(main, homeClass).getView().findViewById(R.id.tv_pageinfo).performClick();
        Activity preview = follow(main, previewClass);
        RecyclerView rows = preview.findViewById(R.id.recycler_view);
        org.junit.Assert.assertEquals("the header and three rows", 4, rows.getAdapter().getItemCount());

        // Position 0 is the header, so 2 is the second csv row, Pear.
        tapRow(rows, 2);
        assertTrue("a tapped row closes the preview", preview.isFinishing());
    }

    /** The fragment shown by the version's MainActivity (one at a time). */
    public static String shownTab(FragmentActivity main) {
        idle();
        String visible = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f.isAdded() && !f.isHidden()) {
                // Fails when two fragments are visible. Returns null when none is.
                org.junit.Assert.assertNull("one tab at a time", visible);
                visible = f.getClass().getSimpleName();
            }
        }
        return visible;
    }

    /** The splash refuses the placeholder genuine_key in onCreate and closes without entering MainActivity. */
    public static void splashRefusesPlaceholderKey(Class<? extends Activity> splashClass) {
        // Only create() is run, because the splash finishes in onCreate. setup() would push a
        // finished activity on to start and resume.
        Activity splash = Robolectric.buildActivity(splashClass).create().get();
        idle();
        assertTrue(splash.isFinishing());
        org.junit.Assert.assertNull(org.robolectric.Shadows.shadowOf(splash).getNextStartedActivity());
    }

    /** MainActivity's tab buttons switch the shown fragment. */
    public static void tabsSwitch(Class<? extends FragmentActivity> mainClass) {
        FragmentActivity main = Robolectric.buildActivity(mainClass).setup().get();
        main.findViewById(R.id.btn_main).performClick();
        org.junit.Assert.assertEquals("HomeFragment", shownTab(main));
        main.findViewById(R.id.btn_setting).performClick();
        org.junit.Assert.assertEquals("SettingFragment", shownTab(main));
        main.findViewById(R.id.btn_template).performClick();
        org.junit.Assert.assertEquals("TemplateFragment", shownTab(main));
    }
}
