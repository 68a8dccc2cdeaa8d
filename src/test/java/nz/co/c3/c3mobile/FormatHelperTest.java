/*
 * Checks FormatHelper's three formats: whole numbers with thousands separators, and two or three
 * decimal places, all rounding exact halves away from zero; 0.125 and 2.0625 are exact in binary,
 * so they are true ties.
 */
package nz.co.c3.c3mobile;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import nz.co.c3.c3mobile.helpers.FormatHelper;

@RunWith(RobolectricTestRunner.class)
public class FormatHelperTest {

    // Whole numbers get thousands separators, halves round away from zero; two and three places are kept.
    @Test
    public void formatsRoundHalfUpToTheirPlaces() {
        // 1234567.5 becomes 1,234,568 and -1249.5 becomes -1,250, showing that a negative half
        // also rounds away from zero, while 0.4 rounds down to 0.
        assertEquals("1,234,568", FormatHelper.toStandardString(1234567.5));
        assertEquals("-1,250", FormatHelper.toStandardString(-1249.5));
        assertEquals("0", FormatHelper.toStandardString(0.4));
        assertEquals("0.13", FormatHelper.toTwoDecimalPlaces(0.125));
        assertEquals("2.063", FormatHelper.toThreeDecimalPlaces(2.0625));
        assertEquals("7.000", FormatHelper.toThreeDecimalPlaces(7));
    }
}
