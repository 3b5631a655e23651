package com.syrovia.editor;

import android.app.Application;

import static org.junit.Assert.assertEquals;

import com.syrovia.editor.label.control.ContentControl;
import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.editor.label.control.TextControl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import app.label.formula.FormulaUtils;

/** Formulas evaluate, and a serial-number text counts up page by page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FormulaSerialTest {

    @Test
    public void formulasEvaluate() {
        assertEquals("7", FormulaUtils.evaluate("1+2*3"));
        assertEquals("2.5", FormulaUtils.evaluate("(2+3)/2"));
        // a formula that cannot be computed gives an empty result instead of failing
        assertEquals("", FormulaUtils.evaluate("1/0"));
    }

    @Test
    public void formulaInTheLabelTextKeepsTheTextAroundIt() throws Exception {
        LabelControl label = LabelTestSupport.newLabel(40f, 20f);
        label.setTemplateData(Map.of("Price", "1.25", "Qty", "3"));
        assertEquals("Total 3.75 EUR", FormulaUtils.resolveControlText(label, -1, "Total [Price][*][Qty] EUR", 0, 0));
        // full-width brackets are plain text; they made the loop spin forever
        FutureTask<String> fullWidth = new FutureTask<>(() -> FormulaUtils.resolveControlText(label, -1, "\u3010Price\u3011", 0, 0));
        Thread thread = new Thread(fullWidth);
        thread.setDaemon(true);
        thread.start();
        assertEquals("\u3010Price\u3011", fullWidth.get(10, TimeUnit.SECONDS));
    }

    @Test
    public void serialNumberStepsPerPage() {
        LabelControl label = LabelTestSupport.newLabel(40f, 20f);
        TextControl serial = (TextControl) label.createControl("Text");
        serial.setContentType(ContentControl.ContentType.Degree);
        serial.setContent("A0098");
        label.addChild(serial);

        List<String> pages = new ArrayList<>();
        for (int page = 0; page < 4; page++) {
            label.getManager().currentPage = page;
            pages.add(serial.getDisplayContent());
        }
        assertEquals(List.of("A0098", "A0099", "A0100", "A0101"), pages);
    }
}
