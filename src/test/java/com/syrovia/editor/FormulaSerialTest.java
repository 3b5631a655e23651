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

import app.label.formula.FormulaUtils;

/** Formulas evaluate, and a serial-number text counts up page by page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FormulaSerialTest {

    @Test
    public void formulasEvaluate() {
        // The result is a string; whole results have no trailing ".0", while 2.5 keeps its
        // fraction.
        assertEquals("7", FormulaUtils.evaluate("1+2*3"));
        assertEquals("2.5", FormulaUtils.evaluate("(2+3)/2"));
        // a formula that cannot be computed gives an empty result instead of failing
        assertEquals("", FormulaUtils.evaluate("1/0"));
    }

    @Test
    public void serialNumberStepsPerPage() {
        LabelControl label = LabelTestSupport.newLabel(40f, 20f);
        TextControl serial = (TextControl) label.createControl("Text");
        // Degree is the content type that steps the number per page.
        serial.setContentType(ContentControl.ContentType.Degree);
        // The prefix is kept and the four-digit width is padded, so 0099 rolls to 0100, not 100.
        serial.setContent("A0098");
        label.addChild(serial);

        List<String> pages = new ArrayList<>();
        for (int page = 0; page < 4; page++) {
            // The page index is read when the content is shown, so each page's text is fetched
            // after setting it.
            label.getManager().currentPage = page;
            pages.add(serial.getDisplayContent());
        }
        // Page n shows the start value plus n: 98 + 3 = 101 on page 3.
        assertEquals(List.of("A0098", "A0099", "A0100", "A0101"), pages);
    }
}
