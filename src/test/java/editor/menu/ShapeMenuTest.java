/*
 * One Robolectric test checks the shape rows of the property menu, rebuilding the menu after each
 * change so rows that depend on properties are re-evaluated. For a line, choosing the dash type
 * must set LineType.Dash and make the dash-gap row appear. For a rectangle, the filled switch must
 * flip its filled state.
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

import editor.property2.DashGapProperty;
import editor.property2.LineTypeProperty;
import label.props.rectangle.FilledProperty;

/** Line or rectangle selected: the line-type row makes a dashed line (then offering its gap), the filled switch fills the rectangle. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class ShapeMenuTest {

    @Test
    public void lineTypeAndFilledRowsChangeTheShapes() {
        DzActivity editor = editor();
        LabelControl label = label();
        LineControl line = (LineControl) insert(label, "Line");
        // A solid line's menu has no dash-gap row, so row returns null.
        assertNull(row(menu(editor, label, 0), DashGapProperty.class));
        // The menu is built anew for each lookup, so the dash-gap row checked afterwards reflects
        // the dashed line type.
        tapSegment(show(editor, row(menu(editor, label, 0), LineTypeProperty.class)), 1);
        assertEquals(LineControl.LineType.Dash, line.getLineType());
        assertNotNull(row(menu(editor, label, 0), DashGapProperty.class));

        // Clearing the selection makes the rectangle the only selected control for the following
        // menu.
        label.getSelectionManager().clearSelection();
        RectangleControl rectangle = (RectangleControl) insert(label, "Rectangle");
        // The filled state is read first, so the assertion only requires the switch to invert it,
        // whatever the default.
        boolean filled = rectangle.isFilled();
        show(editor, row(menu(editor, label, 0), FilledProperty.class)).findViewById(ViewIds.listitem_switcher).performClick();
        assertEquals(!filled, rectangle.isFilled());
    }
}
