package com.syrovia.weidacore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.syrovia.mvcontroller.view.PrinterListDialog;
import com.syrovia.weidacore.main.EditorActivity;
import com.syrovia.weidacore.main.MyApplication;
import com.syrovia.weidacore.main.PrintLabelActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.resources2.ViewIds;

/**
 * The editor's print button opens the print screen for the label; with no printer connected its
 * print button opens the printer list instead of starting a job.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class PrintLabelTest {

    @Before
    public void agreed() {
        AppScreens.agreed();
    }

    @Test
    public void editorPrintOpensPrintScreenWhichAsksForAPrinter() throws Exception {
        EditorActivity editor = LabelEditingTest.newBlankLabel();
        editor.findTitleView(ViewIds.title_option).performClick();
        AppScreens.idle();
        Intent next = shadowOf(editor).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(PrintLabelActivity.class.getName(), next.getComponent().getClassName());

        PrintLabelActivity print = Robolectric.buildActivity(PrintLabelActivity.class, next).setup().get();
        AppScreens.idle();
        assertNotNull(print.findViewById(ViewIds.labelview_label_print));
        print.findViewById(ViewIds.btn_label_print).performClick();
        AppScreens.idle();
        assertNotNull("no printer: the printer list opens",
                print.getSupportFragmentManager().findFragmentByTag("PrintLabelDialog"));
        assertEquals(PrinterListDialog.class,
                print.getSupportFragmentManager().findFragmentByTag("PrintLabelDialog").getClass());
    }
}
