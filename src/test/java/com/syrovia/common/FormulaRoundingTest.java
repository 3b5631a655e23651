package com.syrovia.common;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.label.formula.FormulaUtils;

/** A label formula "number[#places]" rounds up (^), down (_) or to nearest. */
@RunWith(RobolectricTestRunner.class)
@Config(application = DzApplication.class)
public class FormulaRoundingTest {

    @Test
    public void roundsByMode() {
        assertEquals("2.35", FormulaUtils.parseRounding("2.341[#2^]"));
        assertEquals("2.34", FormulaUtils.parseRounding("2.349[#2_]"));
        assertEquals("2.3", FormulaUtils.parseRounding("2.26[#1]"));
        assertEquals("4", FormulaUtils.parseRounding("3.7[#0]"));
        // text that is no number counts as 0
        assertEquals("0.00", FormulaUtils.parseRounding("abc[#2]"));
    }
}
