/*
 * Builds the editor page and a label with MenuTestSupport helpers, wraps the label in a
 * PropertyContext for a LabelHeightSetting row, shows that row, clicks its value cell, types 3 and
 * reads the height back from the label itself.
 */
package app.settings;

import static editor.menu.MenuTestSupport.*;
import static org.junit.Assert.*;

import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.view.DzActivity;
import com.syrovia.view.ViewIds;
import com.syrovia.weidacore.main.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.label.settings.LabelHeightSetting;
import editor.base.PropertyContext;

/** The new-label page's height row refuses a height below 5 mm: 3 becomes 5. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class LabelHeightInputTest {

    @Test
    public void heightBelowMinimumIsRaisedTo5() {
        DzActivity page = editor();
        LabelControl label = label();
        LabelHeightSetting height = new LabelHeightSetting(page, new PropertyContext(label), true);
        show(page, height).findViewById(ViewIds.listitem_value).performClick();
        enter(page, "3");
        // The 0.001 tolerance only covers float rounding; reading 5 rather than 3 shows the typed
        // value was raised to the minimum.
        assertEquals(5f, label.getHeight(), 0.001f);
    }
}
