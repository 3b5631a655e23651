/*
 * Drives the app's screens under Robolectric from the Home tab into the label editor, then checks
 * what the editor does to the label model. newBlankLabel chains the steps. It builds MainActivity,
 * clicks Home's create entry and picks the blank choice in the dialog. It then uses followAny and
 * follow to build each activity from the intent the previous one started. newBlankLabel, follow
 * and tapInsert are package-visible statics because LabelSettingsTest reuses them. Each click that
 * posts work is followed by an AppScreens idle call, so its effects are in place before the next
 * lookup or assertion.
 */
package com.syrovia.weidacore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.syrovia.common.FileUtils;
import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.editor.label.view.LabelView;
import com.syrovia.view.ResourceUtils;
import com.syrovia.weidacore.fragment.EditorFunctionFragment;
import com.syrovia.weidacore.fragment.HomeFragment;
import com.syrovia.weidacore.main.EditorActivity;
import com.syrovia.weidacore.main.MainActivity;
import com.syrovia.weidacore.main.MyApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import app.resources2.StringIds;
import app.resources2.ViewIds;

/**
 * Home "create" -> blank label -> the new-label page -> the editor; in the editor each kind of
 * control is inserted from the insert panel and the label is saved, after which Home shows it and
 * opens it in the editor; an insert is undone and redone.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class LabelEditingTest {

    /**
     * Runs before each test, so every test starts from the state AppScreens.agreed sets up before
     * MainActivity is built.
     */
    @Before
    public void agreed() {
        AppScreens.agreed();
    }

    /**
     * Takes the next intent the given activity started from Robolectric's record and checks by
     * class name that it targets the expected activity. It then builds that activity with the
     * intent and takes it through setup(). Each call consumes one recorded intent, so a second
     * call for the same start fails on the null check.
     */
    static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing was started from " + from.getClass().getSimpleName(), next);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    /**
     * Works like follow but with no expected class: the target is loaded by name with
     * Class.forName, so newBlankLabel need not name the new-label page's class.
     */
    private static Activity followAny(Activity from) throws ClassNotFoundException {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull(next);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        return Robolectric.buildActivity(cls, next).setup().get();
    }

    /**
     * Returns a set-up EditorActivity for a new blank label by walking the real UI. Each click is
     * followed by idle so posted fragment transactions and activity starts have run before the
     * next lookup.
     */
    static EditorActivity newBlankLabel() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppScreens.idle();
        // Assumes Home is the first fragment in the activity's manager once idle; the cast fails
        // otherwise.
        HomeFragment home = (HomeFragment) main.getSupportFragmentManager().getFragments().get(0);
        home.getView().findViewById(ViewIds.layout_function_create).performClick();
        AppScreens.idle();
        // The create dialog is a child fragment of Home, so it is looked up by tag in Home's child
        // manager, not in the activity's manager.
        Fragment dialog = home.getChildFragmentManager().findFragmentByTag("NewLabelFragment");
        assertNotNull("the create dialog is shown", dialog);
        // The blank choice is found by its localized text inside the dialog window's decor view,
        // not by an id.
        View blank = AppScreens.clickableFor(((DialogFragment) dialog).getDialog().getWindow().getDecorView(),
                ResourceUtils.getString(StringIds.wd_main_blank_label));
        blank.performClick();
        AppScreens.idle();

        // The blank choice starts the new-label page from the main activity, and followAny builds
        // whatever class that intent names.
        Activity newLabelPage = followAny(main);
        View create = newLabelPage.findViewById(ViewIds.btn_search);
        assertNotNull("the new-label page has its create button", create);
        create.performClick();
        AppScreens.idle();
        // The create button must start EditorActivity, and follow fails the test if it starts
        // anything else or nothing.
        return follow(newLabelPage, EditorActivity.class);
    }

    /** The editor's insert panel (shown while nothing is selected). */
    static EditorFunctionFragment panel(EditorActivity editor) {
        // Returns the first EditorFunctionFragment in the manager's order, or null when none is
        // attached; callers that dereference the result assume the panel is open.
        for (Fragment f : ((FragmentActivity) editor).getSupportFragmentManager().getFragments()) {
            if (f instanceof EditorFunctionFragment) return (EditorFunctionFragment) f;
        }
        return null;
    }

    /** Taps the insert grid's button showing this text; position is its place in the grid. */
    static void tapInsert(EditorActivity editor, int textId, int position) {
        // The panel is used without a null check, so this must be called while no control is
        // selected.
        EditorFunctionFragment panel = panel(editor);
        RecyclerView grid = panel.getView().findViewById(ViewIds.editor_function_recycler);
        // A RecyclerView only creates views near the visible positions, so the grid is scrolled to
        // the button's position and given 100 ms before the text search. With a wrong position the
        // button may not exist, and the assert then fails with its label.
        grid.scrollToPosition(position);
        AppScreens.idleFor(100);
        View button = AppScreens.clickableFor(panel.getView(), ResourceUtils.getString(textId));
        assertNotNull(ResourceUtils.getString(textId), button);
        button.performClick();
        AppScreens.idle();
    }

    @Test
    public void insertEachKindAndSave() throws Exception {
        EditorActivity editor = newBlankLabel();
        LabelView labelView = editor.findViewById(ViewIds.labelview_editor);
        LabelControl label = labelView.getLabelControl();
        // The blank label's starting control count; each insert must add exactly one child to it.
        int before = label.getChildCount();

        EditorFunctionFragment panel = null;
        // Keeps the last matching fragment where panel() keeps the first; with one panel attached
        // both give the same result.
        for (Fragment f : ((FragmentActivity) editor).getSupportFragmentManager().getFragments()) {
            if (f instanceof EditorFunctionFragment) panel = (EditorFunctionFragment) f;
        }
        assertNotNull("the insert panel is open", panel);

        // kinds and positions are parallel arrays: kinds[i] is the text of the button at grid
        // position positions[i], so both must have the same length.
        int[] kinds = {StringIds.DzLabelEditor_str_text, StringIds.DzLabelEditor_propHeaderHint_barcode,
                StringIds.DzLabelEditor_propHeaderHint_qrcode, StringIds.DzLabelEditor_propHeaderHint_line,
                StringIds.DzLabelEditor_propHeaderHint_graphics, StringIds.DzLabelEditor_time,
                StringIds.DzLabelEditor_str_arctext};
        int[] positions = {0, 1, 2, 5, 6, 8, 9}; // their places in the insert grid
        RecyclerView grid = panel.getView().findViewById(ViewIds.editor_function_recycler);
        for (int i = 0; i < kinds.length; i++) {
            grid.scrollToPosition(positions[i]);
            AppScreens.idleFor(100);
            View button = AppScreens.clickableFor(panel.getView(), ResourceUtils.getString(kinds[i]));
            assertNotNull(ResourceUtils.getString(kinds[i]), button);
            button.performClick();
            AppScreens.idle();
            // After the i-th insert the count must be before + i + 1. For example, a blank label
            // with 0 children has 3 after the third kind (i = 2). A kind that adds no control or
            // several fails here with its name.
            assertEquals(ResourceUtils.getString(kinds[i]), before + i + 1, label.getChildCount());
            // the new control is selected and its properties are shown; clearing the selection
            // (a tap beside the controls) brings the insert panel back
            label.selectControl(null);
            // The 200 ms wait lets the returning panel lay out before the next iteration scrolls
            // its grid.
            AppScreens.idleFor(200);
        }

        // title_option_2 in the editor's title bar saves the label. Success is checked by the
        // saved toast and by a file existing at the name the LabelView reports.
        editor.findTitleView(ViewIds.title_option_2).performClick();
        AppScreens.idle();
        assertTrue(ShadowToast.showedToast(ResourceUtils.getString(StringIds.wd_tip_label_saved)));
        assertTrue(FileUtils.isExistingFile(labelView.getFileName()));
    }

    @Test
    public void undoAndRedoAnInsert() throws Exception {
        EditorActivity editor = newBlankLabel();
        LabelView labelView = editor.findViewById(ViewIds.labelview_editor);
        LabelControl label = labelView.getLabelControl();
        int before = label.getChildCount();
        EditorFunctionFragment panel = null;
        for (Fragment f : ((FragmentActivity) editor).getSupportFragmentManager().getFragments()) {
            if (f instanceof EditorFunctionFragment) panel = (EditorFunctionFragment) f;
        }
        // Taps the text button without scrolling, so it relies on that button being at grid
        // position 0 and already laid out.
        AppScreens.clickableFor(panel.getView(), ResourceUtils.getString(StringIds.DzLabelEditor_str_text)).performClick();
        AppScreens.idle();
        AppScreens.idleFor(100); // changes are merged into one undo step after a short delay
        assertEquals(before + 1, label.getChildCount());

        // Undo must remove the one inserted control and bring the count back to before; redo then
        // restores it.
        editor.findViewById(ViewIds.img_undo).performClick();
        AppScreens.idle();
        assertEquals(before, label.getChildCount());
        editor.findViewById(ViewIds.img_redo).performClick();
        AppScreens.idle();
        assertEquals(before + 1, label.getChildCount());
    }

    @Test
    public void savedLabelIsOnHomeAndOpensInTheEditor() throws Exception {
        EditorActivity editor = newBlankLabel();
        LabelView labelView = editor.findViewById(ViewIds.labelview_editor);
        // The name is read before saving so that Home's list can be searched for it afterwards.
        String name = labelView.getLabelControl().getLabelName();
        editor.findTitleView(ViewIds.title_option_2).performClick();
        AppScreens.idle();

        // A new MainActivity, and with it a new Home fragment, is built after the save, so the
        // assertion sees what Home shows on opening.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppScreens.idle();
        HomeFragment home = (HomeFragment) main.getSupportFragmentManager().getFragments().get(0);
        assertNotNull("Home shows the recent label", AppScreens.findText(home.getView(), name));
        // layout_function_editor on Home must start EditorActivity, and follow then builds it,
        // failing the test if it cannot be built.
        home.getView().findViewById(ViewIds.layout_function_editor).performClick();
        AppScreens.idle();
        follow(main, EditorActivity.class);
    }
}
