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

import editor.property.HorizontalAlignAction;
import editor.props.RightToLeftMenu;
import editor.props.VerticalDisplayMenu;

/** Text selected: the property menu's vertical-display switch and alignment row change the text. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class TextMenuTest {

    @Test
    public void verticalDisplayAndAlignmentRowsChangeTheText() {
        DzActivity editor = editor();
        LabelControl label = label();
        TextControl text = (TextControl) insert(label, "Text");
        ControlMenuBuilder menu = menu(editor, label, 0);
        assertNull("right-to-left only for vertical text", row(menu, RightToLeftMenu.class));

        show(editor, row(menu, VerticalDisplayMenu.class)).findViewById(ViewIds.listitem_switcher).performClick();
        assertTrue(text.isVerDisplay());
        assertNotNull(row(menu(editor, label, 0), RightToLeftMenu.class));

        tapSegment(show(editor, row(menu, HorizontalAlignAction.class)), 2);
        assertEquals(BaseControl.HorizontalAlignment.values()[2], text.getHorAlignment());
    }

    @Test
    public void rightToLeftVerticalTextOfOnlyANewlineLaysOut() {
        LabelControl label = label();
        TextControl text = (TextControl) insert(label, "Text");
        text.setAutoHeight(true);
        text.setVerDisplay(true);
        text.setVerDisplayRtl(true);
        text.setContent("\n");
        text.syncProperties();
        assertTrue(text.isVerDisplayRtl());
    }
}
