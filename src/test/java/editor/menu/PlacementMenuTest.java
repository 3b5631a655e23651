/*
 * Robolectric tests build the property menu of tab 0 through MenuTestSupport and check that its
 * rows change the selected control. The first test drives three rows for a rectangle: the X input
 * dialog, a direction segment and the lock switch. The second selects a table together with a
 * later rectangle, enters a height, and checks that the rectangle gets the entered height even
 * though the table's rows need more.
 */
package editor.menu;

import static editor.menu.MenuTestSupport.*;
import static org.junit.Assert.*;

import android.view.View;

import com.syrovia.view.DzActivity;
import com.syrovia.view.ViewIds;
import com.syrovia.editor.label.control.*;
import com.syrovia.weidacore.main.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.syrovia.editor.label.manager.SelectionManager;

import editor.property.HeightPropertyAction;
import editor.property.LockMovementProperty;
import editor.property.PrintDirectionProperty;
import editor.property.XProperty;

/** Any control selected: the position, rotation and lock rows of the menu move, turn and lock it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class PlacementMenuTest {

    @Test
    public void positionRotationAndLockRowsChangeTheControl() {
        DzActivity editor = editor();
        LabelControl label = label();
        BaseControl control = insert(label, "Rectangle");
        ControlMenuBuilder menu = menu(editor, label, 0);

        // Tapping the value opens the input dialog; enter types "12" and confirms it, and X must
        // become 12 within 0.001.
        show(editor, row(menu, XProperty.class)).findViewById(ViewIds.listitem_value).performClick();
        enter(editor, "12");
        assertEquals(12f, control.getX(), 0.001f);

        // Segment 1 of the direction row must give the direction whose ordinal is 1.
        tapSegment(show(editor, row(menu, PrintDirectionProperty.class)), 1);
        assertEquals(1, control.getDirection().ordinal());

        show(editor, row(menu, LockMovementProperty.class)).findViewById(ViewIds.listitem_switcher).performClick();
        assertTrue(control.isLockMovement());
    }

    @Test
    public void heightRowGivesALaterControlTheEnteredHeightNotAnEarlierOnesMinimum() {
        DzActivity editor = editor();
        LabelControl label = label();
        TableControl table = (TableControl) insert(label, "Table");
        for (int i = 0; i < 6; i++) table.addRow();
        table.syncProperties();
        assertTrue("the table's rows need more than the entry", table.getStoredHeight() > 2f);
        BaseControl box = label.createControl("Rectangle");
        label.addChild(box);
        SelectionManager selection = label.getSelectionManager();
        selection.setMode(SelectionManager.SelectionMode.Multiple);
        selection.setControls(java.util.Arrays.asList(table, box));

        // Entering 2 for both must leave the rectangle at 2 and must not lift it to the table's
        // larger minimum.
        show(editor, row(menu(editor, label, 0), HeightPropertyAction.class)).findViewById(ViewIds.listitem_value).performClick();
        enter(editor, "2");
        assertEquals(2f, box.getHeightValue(), 0.001f);
    }
}
