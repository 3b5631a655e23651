/*
 * One Robolectric test builds the property menu for a selected date/time control, taps the plus
 * button of its date-offset row and checks that the offset grew by exactly one.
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

import app.editor.menu.DateOffsetItem;

/** Date/time selected: the date-offset stepper moves the printed date one day on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class DateMenuTest {

    @Test
    public void dateOffsetStepperAddsADay() {
        DzActivity editor = editor();
        LabelControl label = label();
        DateTimeControl date = (DateTimeControl) insert(label, "Time");
        // The offset is read before the tap, so the check holds for whatever default the control
        // starts with.
        int offset = date.getDateOffset();
        show(editor, row(menu(editor, label, 0), DateOffsetItem.class)).findViewById(ViewIds.img_add).performClick();
        assertEquals(offset + 1, date.getDateOffset());
    }
}
