/*
 * Checks DzInteger's byte-order reading and DzNumber's rounding to strings, the rounding under a
 * German default locale that writes a decimal comma.
 */
package com.syrovia.common;

import static org.junit.Assert.assertEquals;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Byte arrays read as integers in either byte order; rounded numbers are written with a point. */
@RunWith(RobolectricTestRunner.class)
@Config(application = DzApplication.class)
public class NumberConversionTest {

    @Test
    public void twoBytesReadInEitherOrder() {
        byte[] bytes = {0x12, 0x34};
        assertEquals(0x1234, DzInteger.toInteger(bytes, true));
        // Little-endian reading makes 0x34 the high byte, giving 0x3412.
        assertEquals(0x3412, DzInteger.toInteger(bytes, false));
    }

    @Test
    public void roundingUnderACommaLocale() {
        Locale before = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            // 2.345 rounds to 2.35, and a point is expected even though the locale uses a comma.
            assertEquals("2.35", DzNumber.roundToValidDecimalString("2.345"));
            assertEquals("1.5", DzNumber.roundToValidPositiveDecimalString("1.50"));
        } finally {
            Locale.setDefault(before);
        }
    }
}
