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
import tableprops.ColumnCountMenu;

/** Table selected: the row-count stepper adds a row; a count typed in its dialog that is no number changes nothing. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class TableMenuTest {

    @Test
    public void rowCountStepperAddsARow() {
        DzActivity editor = editor();
        LabelControl label = label();
        TableControl table = (TableControl) insert(label, "Table");
        int rows = table.getRowCount();
        show(editor, row(menu(editor, label, 0), RowCountMenu.class)).findViewById(ViewIds.img_add).performClick();
        assertEquals(rows + 1, table.getRowCount());
    }

    @Test
    public void countTypedThatIsNoNumberKeepsTheRowsAndColumns() {
        DzActivity editor = editor();
        LabelControl label = label();
        TableControl table = (TableControl) insert(label, "Table");
        int rows = table.getRowCount();
        int columns = table.getColumnCount();
        show(editor, row(menu(editor, label, 0), RowCountMenu.class)).findViewById(ViewIds.listitem_value).performClick();
        enter(editor, "");
        show(editor, row(menu(editor, label, 0), ColumnCountMenu.class)).findViewById(ViewIds.listitem_value).performClick();
        enter(editor, "abc");
        assertEquals(rows, table.getRowCount());
        assertEquals(columns, table.getColumnCount());
    }
}
