/*
 * Drives the print screen under Robolectric with no printer attached. One test saves a 40 by 30
 * label to a file and opens the print screen on it. It then types copy counts into the copies row
 * and reads BasePrintActivity's private copies field by reflection after each entry. The other
 * test starts from a blank editor label and follows the intent that the title option button
 * starts. It then checks that the print button shows the printer list dialog under the tag
 * PrintLabelDialog.
 */
package com.syrovia.weidacore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.editor.label.manager.LabelViewSettings;
import com.syrovia.mvcontroller.view.PrinterListDialog;
import com.syrovia.view.ResourceUtils;
import com.syrovia.weidacore.main.BasePrintActivity;
import com.syrovia.weidacore.main.EditorActivity;
import com.syrovia.weidacore.main.MyApplication;
import com.syrovia.weidacore.main.PrintLabelActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Field;

import editor.menu.MenuTestSupport;

import app.resources2.StringIds;
import app.resources2.ViewIds;

/**
 * The editor's print button opens the print screen for the label; with no printer connected its
 * print button opens the printer list instead of starting a job. Typed copies stay within 1..500.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class PrintLabelTest {

    /**
     * AppScreens.agreed runs before every test, ahead of any activity being built.
     */
    @Before
    public void agreed() {
        AppScreens.agreed();
    }

    @Test
    public void typedCopiesAreKeptWithinOneTo500() throws Exception {
        LabelControl label = LabelControl.create(null, new LabelViewSettings(true));
        label.setLabelWidth(40);
        label.setLabelHeight(30);
        Application app = RuntimeEnvironment.getApplication();
        String file = new File(app.getFilesDir(), "copies_test.wdfx").getAbsolutePath();
        // The print screen loads the label from this saved file, so the save has to succeed before
        // launch is called.
        assertTrue(label.saveToFile(file, false));
        PrintLabelActivity.launch(app, null, file, false, null);
        // launch only queues an intent on the application. The test builds the activity itself
        // from the next started intent, which must be the one launch just queued.
        PrintLabelActivity print = Robolectric.buildActivity(PrintLabelActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        AppScreens.idleFor(100);
        String copies = ResourceUtils.getString(StringIds.DzDataController_print_printCopies);
        // copies is private in BasePrintActivity, so it is read by reflection after each entry
        // instead of from the screen.
        Field f = BasePrintActivity.class.getDeclaredField("copies");
        f.setAccessible(true);

        // Each entry reopens the value editor of the copies row. 900 is above the upper bound and
        // comes back as 500. 0 is below the lower bound and comes back as 1.
        PrintToPrinterTest.tap(print, copies, ViewIds.listitem_value);
        MenuTestSupport.enter(print, "900");
        assertEquals(500, f.getInt(print));
        PrintToPrinterTest.tap(print, copies, ViewIds.listitem_value);
        MenuTestSupport.enter(print, "0");
        assertEquals(1, f.getInt(print));
        PrintToPrinterTest.tap(print, copies, ViewIds.listitem_value);
        MenuTestSupport.enter(print, "x");
        assertEquals("unreadable input is one copy", 1, f.getInt(print));
    }

    @Test
    public void editorPrintOpensPrintScreenWhichAsksForAPrinter() throws Exception {
        EditorActivity editor = LabelEditingTest.newBlankLabel();
        // The title option button acts as the editor's print button here, and its result is seen
        // only as the intent it starts.
        editor.findTitleView(ViewIds.title_option).performClick();
        AppScreens.idle();
        Intent next = shadowOf(editor).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(PrintLabelActivity.class.getName(), next.getComponent().getClassName());

        PrintLabelActivity print = Robolectric.buildActivity(PrintLabelActivity.class, next).setup().get();
        AppScreens.idle();
        // The label preview view must exist on the built print screen.
        assertNotNull(print.findViewById(ViewIds.labelview_label_print));
        print.findViewById(ViewIds.btn_label_print).performClick();
        AppScreens.idle();
        assertNotNull("no printer: the printer list opens",
                print.getSupportFragmentManager().findFragmentByTag("PrintLabelDialog"));
        // The fragment under that tag must be exactly PrinterListDialog, not a subclass, since
        // getClass is compared.
        assertEquals(PrinterListDialog.class,
                print.getSupportFragmentManager().findFragmentByTag("PrintLabelDialog").getClass());
    }
}
