/*
 * Robolectric tests of the label editor, each on a new blank label from
 * LabelEditingTest.newBlankLabel. Controls are inserted through the insert panel, and the test
 * works the editor through toolbar clicks, property panel rows and their input dialogs, or raw
 * touch events at label points converted to screen pixels. Checks read the model directly: the
 * LabelControl's children and selection, and each BaseControl's position, size, direction, lock
 * and content. Helpers idle the main looper for set times so the editor's posted work runs between
 * steps.
 */
package com.syrovia.weidacore;

import static com.syrovia.weidacore.LabelEditingTest.newBlankLabel;
import static com.syrovia.weidacore.LabelEditingTest.tapInsert;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.editor.label.control.TextControl;
import com.syrovia.editor.label.manager.LabelViewSettings;
import com.syrovia.editor.label.manager.SelectionManager;
import com.syrovia.editor.label.view.LabelView;
import com.syrovia.view.ResourceUtils;
import com.syrovia.weidacore.fragment.EditorPropListFragment;
import com.syrovia.weidacore.main.EditorActivity;
import com.syrovia.weidacore.main.MyApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import app.resources2.StringIds;
import app.resources2.ViewIds;

/**
 * The editor's canvas (a tap selects a control, a tap beside clears the selection), its toolbar on
 * the selected control (copy, delete, rotate, resize, lock, multiple selection), its property panel
 * (the position and content rows move and edit the control) and the page bar.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class EditorControlsTest {

    @Before
    public void agreed() {
        // No cloud server is needed here, only the given agreement.
        AppScreens.agreed();
    }

    private static LabelControl label(EditorActivity editor) {
        // The model root of the label behind the editor's LabelView.
        return ((LabelView) editor.findViewById(ViewIds.labelview_editor)).getLabelControl();
    }

    private static BaseControl selected(LabelControl label) {
        // The first item of the selection manager's controls. Callers use it right after an insert
        // or tap that selects one control.
        return (BaseControl) label.getSelectionManager().getControls().getItems().get(0);
    }

    private static BaseControl insert(EditorActivity editor, int textId, int position) {
        // a tap beside the controls clears the selection and brings the insert panel back
        label(editor).selectControl(null);
        // Gives the insert panel 200 ms of looper time to come back before its entry is tapped.
        AppScreens.idleFor(200);
        tapInsert(editor, textId, position);
        AppScreens.idleFor(100);
        // The newly inserted control is read as the selection, so the insert must leave it
        // selected.
        return selected(label(editor));
    }

    private static void tap(EditorActivity editor, int id) {
        editor.findViewById(id).performClick();
        // 100 ms of looper time lets the click's posted work finish before the model is checked.
        AppScreens.idleFor(100);
    }

    /** The property panel's row with this title, laid out so that every row is there. */
    private static View propertyRow(EditorActivity editor, int titleId) {
        EditorPropListFragment props = null;
        for (Fragment f : editor.getSupportFragmentManager().getFragments()) {
            // If several property panel fragments exist, the last one found is used.
            if (f instanceof EditorPropListFragment) props = (EditorPropListFragment) f;
        }
        assertNotNull("the property panel is shown", props);
        ListView list = props.getView().findViewById(ViewIds.list_editor_param);
        // A ListView makes rows only for its height, so laying it out 8000 pixels tall puts every
        // row in the tree.
        AppScreens.layOut(list, 8000);
        View title = AppScreens.findText(list, ResourceUtils.getString(titleId));
        assertNotNull(ResourceUtils.getString(titleId), title);
        while (title.getParent() != list) title = (View) title.getParent();
        return title;
    }

    private static View dialog(EditorActivity editor, String tag) {
        AppScreens.idle();
        DialogFragment f = (DialogFragment) editor.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag, f);
        Dialog d = f.getDialog();
        // Returns the dialog window's decor view when the fragment has a dialog, and otherwise the
        // fragment's own view.
        return d != null ? d.getWindow().getDecorView() : f.getView();
    }

    /** Types the selected control's content in the content row's input dialog. */
    private static void typeContent(EditorActivity editor, String text) {
        AppScreens.idleFor(600); // one input dialog at a time: taps in quick succession open one
        propertyRow(editor, StringIds.wd_content_prop_name).performClick();
        // Clicking the content row opens this tagged dialog, and its single field takes the whole
        // content.
        View content = dialog(editor, "InputContentFragmentDialog");
        ((EditText) content.findViewById(ViewIds.view_edittext)).setText(text);
        content.findViewById(ViewIds.tip_dialog_right_btn).performClick();
        AppScreens.idleFor(100);
    }

    /** Where a point of the label (in mm) is on the label view's screen. */
    private static android.graphics.PointF onScreen(LabelView view, float x, float y) {
        // Converts the label point in mm to view coordinates, then adds the label view's scrollX
        // and scrollY fields, read by reflection, so that a scrolled canvas still gets the right
        // pixel.
        android.graphics.PointF p = view.getEnvironmentManager().toScreenPoint(new android.graphics.PointF(x, y));
        p.x += (Integer) org.robolectric.util.ReflectionHelpers.getField(view, "scrollX");
        p.y += (Integer) org.robolectric.util.ReflectionHelpers.getField(view, "scrollY");
        return p;
    }

    private static void touch(View view, int action, android.graphics.PointF at, long downTime) {
        long now = android.os.SystemClock.uptimeMillis();
        // Every event of one gesture passes the same downTime, which ties down, moves and up
        // together; the meta state is 0.
        android.view.MotionEvent e = android.view.MotionEvent.obtain(downTime, now, action, at.x, at.y, 0);
        view.dispatchTouchEvent(e);
        // The event is recycled after dispatch, and 20 ms of looper time lets handlers see each
        // step in turn.
        e.recycle();
        AppScreens.idleFor(20);
    }

    @Test
    public void aTapBesideClearsTheSelectionAndATapOnAControlSelectsIt() throws Exception {
        EditorActivity editor = newBlankLabel();
        LabelView view = editor.findViewById(ViewIds.labelview_editor);
        BaseControl text = insert(editor, StringIds.DzLabelEditor_str_text, 0);
        LabelControl label = label(editor);
        // a tap on the empty corner of the label clears the selection
        android.graphics.PointF corner = onScreen(view, label.getWidth() - 1, label.getHeight() - 1);
        long down0 = android.os.SystemClock.uptimeMillis();
        touch(view, android.view.MotionEvent.ACTION_DOWN, corner, down0);
        touch(view, android.view.MotionEvent.ACTION_UP, corner, down0);
        // 400 ms of looper time lets delayed tap handling finish before the selection is counted.
        AppScreens.idleFor(400);
        assertEquals(0, label.getSelectionManager().getControls().size());

        // The middle of the control: its x plus half its logical width, and the same for y.
        android.graphics.PointF at = onScreen(view, text.getX() + text.getLogicalWidth() / 2, text.getY() + text.getLogicalHeight() / 2);
        long down = android.os.SystemClock.uptimeMillis();
        touch(view, android.view.MotionEvent.ACTION_DOWN, at, down);
        touch(view, android.view.MotionEvent.ACTION_UP, at, down);
        AppScreens.idleFor(400);
        assertSame("the tapped control is selected", text, selected(label(editor)));
        // A selected control brings up the element working view.
        assertEquals(View.VISIBLE, editor.findViewById(ViewIds.element_working_view).getVisibility());
    }

    @Test
    public void dragMovesTheSelectedControlByItsMiddle() throws Exception {
        EditorActivity editor = newBlankLabel();
        LabelView view = editor.findViewById(ViewIds.labelview_editor);
        BaseControl rect = insert(editor, StringIds.DzLabelEditor_propHeaderHint_graphics, 6);
        float x = rect.getX(), width = rect.getLogicalWidth();
        // pressed in its middle and moved 40 screen pixels to the right
        android.graphics.PointF at = onScreen(view, x + width / 2, rect.getY() + rect.getLogicalHeight() / 2);
        long down = android.os.SystemClock.uptimeMillis();
        touch(view, android.view.MotionEvent.ACTION_DOWN, at, down);
        // Ten moves of 4 pixels make 40 screen pixels to the right.
        for (int i = 0; i < 10; i++) {
            at.x += 4;
            touch(view, android.view.MotionEvent.ACTION_MOVE, at, down);
        }
        touch(view, android.view.MotionEvent.ACTION_UP, at, down);
        AppScreens.idleFor(400);
        assertSame(rect, selected(label(editor)));
        assertTrue("the control moved right", rect.getX() > x);
        // Dragging must move the control without resizing it, to 0.001.
        assertEquals("and kept its width", width, rect.getLogicalWidth(), 0.001f);
    }

    @Test
    public void copyPlacesTheCopyOneGridStepFurtherAndSelectsIt() throws Exception {
        EditorActivity editor = newBlankLabel();
        LabelControl label = label(editor);
        BaseControl original = insert(editor, StringIds.DzLabelEditor_propHeaderHint_graphics, 6);
        int before = label.getChildCount();
        // The grid size comes from the default settings, the same instance the toolbar uses.
        float grid = LabelViewSettings.defaultInstance.getEffectiveGridSize();
        tap(editor, R.id.btn_tool_copy);
        assertEquals(before + 1, label.getChildCount());
        BaseControl copy = selected(label);
        assertTrue(copy != original);
        // The expected x is one grid step further, snapped down to the grid. With a grid of 2 and
        // x of 3.5, (3.5 + 2) / 2 = 2.75 floors to 2, giving 4.
        assertEquals(Math.floor((original.getX() + grid) / grid) * grid, copy.getX(), 0.001);
        assertEquals(Math.floor((original.getY() + grid) / grid) * grid, copy.getY(), 0.001);
    }

    @Test
    public void deleteRemovesTheSelectedControl() throws Exception {
        EditorActivity editor = newBlankLabel();
        LabelControl label = label(editor);
        // Counted before the insert, so a delete must bring the count back to this.
        int before = label.getChildCount();
        BaseControl line = insert(editor, StringIds.DzLabelEditor_propHeaderHint_line, 5);
        tap(editor, R.id.btn_tool_delete);
        assertEquals(before, label.getChildCount());
        // Checks that this control is gone, not just some control.
        assertFalse(label.getChildren2().getItems().contains(line));
    }

    @Test
    public void rotateTurnsAQuarterEachTapAndBackToStraight() throws Exception {
        EditorActivity editor = newBlankLabel();
        BaseControl control = insert(editor, StringIds.DzLabelEditor_propHeaderHint_graphics, 6);
        // Four taps starting from straight: 90, 180, 270 and then back to 0.
        int[] expected = {90, 180, 270, 0};
        for (int degrees : expected) {
            tap(editor, R.id.btn_tool_rotate);
            assertEquals(degrees, control.getDirection().value());
        }
    }

    @Test
    public void zoomButtonsResizeTheSelectedControlByGridSteps() throws Exception {
        EditorActivity editor = newBlankLabel();
        BaseControl rect = insert(editor, StringIds.DzLabelEditor_propHeaderHint_graphics, 6);
        float grid = LabelViewSettings.defaultInstance.getEffectiveGridSize();
        float width = rect.getLogicalWidth();
        tap(editor, R.id.btn_tool_zoom_in);
        // Zooming in snaps the width up to the next grid step: a width of 10.3 with a grid of 1
        // becomes floor(11.3) = 11.
        assertEquals(Math.floor((width + grid) / grid) * grid, rect.getLogicalWidth(), 0.001);
        float bigger = rect.getLogicalWidth();
        tap(editor, R.id.btn_tool_zoom_out);
        // Zooming out is only checked to shrink the width, not to a size.
        assertTrue(rect.getLogicalWidth() < bigger);
    }

    @Test
    public void lockAndUnlockAllControls() throws Exception {
        EditorActivity editor = newBlankLabel();
        BaseControl text = insert(editor, StringIds.DzLabelEditor_str_text, 0);
        tap(editor, ViewIds.img_lock);
        // Locking covers every control, checked here on the inserted text, and each of the two
        // states shows its own toast.
        assertTrue(text.isLockMovement());
        assertTrue(ShadowToast.showedToast(ResourceUtils.getString(StringIds.wd_lockMovement_children_locked)));
        tap(editor, ViewIds.img_unlock);
        assertFalse(text.isLockMovement());
        assertTrue(ShadowToast.showedToast(ResourceUtils.getString(StringIds.wd_lockMovement_children_unlocked)));
    }

    @Test
    public void multipleSelectionIsSwitchedOnAndOff() throws Exception {
        EditorActivity editor = newBlankLabel();
        SelectionManager selection = label(editor).getSelectionManager();
        // A new editor starts in single selection, and each tap on the button switches mode and
        // shows a toast.
        assertSame(SelectionManager.SelectionMode.Single, selection.getMode());
        tap(editor, ViewIds.img_multiple);
        assertSame(SelectionManager.SelectionMode.Multiple, selection.getMode());
        assertTrue(ShadowToast.showedToast(ResourceUtils.getString(StringIds.wd_trun_on_multiple_selection)));
        tap(editor, ViewIds.img_multiple);
        assertSame(SelectionManager.SelectionMode.Single, selection.getMode());
        assertTrue(ShadowToast.showedToast(ResourceUtils.getString(StringIds.wd_trun_off_multiple_selection)));
    }

    @Test
    public void propertyRowsMoveTheTextAndEditItsContent() throws Exception {
        EditorActivity editor = newBlankLabel();
        TextControl text = (TextControl) insert(editor, StringIds.DzLabelEditor_str_text, 0);
        // The move button is tapped first; propertyRow then asserts that the property panel is
        // shown.
        tap(editor, R.id.btn_tool_move);

        // The value cell of the x row, not its title, opens the input dialog.
        propertyRow(editor, StringIds.wd_x_prop_name).findViewById(com.syrovia.view.ViewIds.listitem_value).performClick();
        View x = dialog(editor, "InputDialog");
        ((EditText) x.findViewById(com.syrovia.view.ViewIds.view_edittext1)).setText("12");
        x.findViewById(com.syrovia.view.ViewIds.tip_dialog_right_btn).performClick();
        AppScreens.idle();
        // The typed 12 becomes the control's x exactly.
        assertEquals(12f, text.getX(), 0.001f);

        typeContent(editor, "Apples");
        assertEquals("Apples", text.getContent());
    }

    @Test
    public void pageBarTurnsTheSerialNumberPages() throws Exception {
        EditorActivity editor = newBlankLabel();
        // The content-type entry at position 10 inserts a text control with a serial number.
        TextControl serial = (TextControl) insert(editor, StringIds.DzLabelEditor_contentType_values_degress, 10);
        typeContent(editor, "A001");
        // A serial number's content makes the page bar visible.
        assertEquals(View.VISIBLE, editor.findViewById(ViewIds.main_container_page).getVisibility());
        // a serial number's pages step its number
        tap(editor, ViewIds.iv_pageright);
        assertEquals("A002", serial.getContent());
        tap(editor, ViewIds.iv_pageright);
        assertEquals("A003", serial.getContent());
        // Turning back a page steps the number down again, from A003 to A002.
        tap(editor, ViewIds.iv_pageleft);
        assertEquals("A002", serial.getContent());
    }
}
