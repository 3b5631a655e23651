/*
 * Robolectric tests that insert a table into a label and work its row and column menu rows. One
 * test taps the add button of the row-count row. The other opens the value dialog of four rows in
 * turn and submits text that does not parse as a number. Counts and sizes are read before any tap,
 * so the final asserts compare against the starting table.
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

import tablemenu.RowCountMenu;
import tablemenu.RowHeightMenu;
import tableprops.ColumnCountMenu;
import tableprops.ColumnWidthMenu;

/** Table selected: the row-count stepper adds a row; a count or size typed in its dialog that is no number changes nothing. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class TableMenuTest {

    @Test
    public void rowCountStepperAddsARow() {
        DzActivity editor = editor();
        LabelControl label = label();
        TableControl table = (TableControl) insert(label, "Table");
        int rows = table.getRowCount();
        // The row is fetched from a freshly built menu and shown before the click, so the button
        // exists in the view hierarchy.
        show(editor, row(menu(editor, label, 0), RowCountMenu.class)).findViewById(ViewIds.img_add).performClick();
        // Exactly one row must be added per tap.
        assertEquals(rows + 1, table.getRowCount());
    }

    @Test
    public void entryThatIsNoNumberLeavesTheTableAsItIs() {
        DzActivity editor = editor();
        LabelControl label = label();
        TableControl table = (TableControl) insert(label, "Table");
        int rows = table.getRowCount();
        int columns = table.getColumnCount();
        float rowHeight = table.getRowHeight(1);
        float columnWidth = table.getColumnWidth(1);
        // The four dialogs cover both bad forms between them: letters go to the row height and
        // column count, and an empty entry goes to the column width and row count.
        show(editor, row(menu(editor, label, 0), RowHeightMenu.class)).findViewById(ViewIds.listitem_value).performClick();
        enter(editor, "abc");
        show(editor, row(menu(editor, label, 0), ColumnWidthMenu.class)).findViewById(ViewIds.listitem_value).performClick();
        enter(editor, "");
        show(editor, row(menu(editor, label, 0), RowCountMenu.class)).findViewById(ViewIds.listitem_value).performClick();
        enter(editor, "");
        show(editor, row(menu(editor, label, 0), ColumnCountMenu.class)).findViewById(ViewIds.listitem_value).performClick();
        enter(editor, "abc");
        assertEquals(rows, table.getRowCount());
        assertEquals(columns, table.getColumnCount());
        // Sizes are floats, so they are compared within 0.001 rather than exactly.
        assertEquals(rowHeight, table.getRowHeight(1), 0.001f);
        assertEquals(columnWidth, table.getColumnWidth(1), 0.001f);
    }
}
