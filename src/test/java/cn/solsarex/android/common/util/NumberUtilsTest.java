/*
 * Checks NumberUtils with exact equality (delta 0), so any binary floating-point error in a result
 * fails the test; inputs mix doubles, numeric strings, blanks and null.
 */
package cn.solsarex.android.common.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The money arithmetic every amount on the screens and in the orders goes through. */
@RunWith(RobolectricTestRunner.class)
public class NumberUtilsTest {

    @Test
    public void sumsAndDifferencesAreExactDecimals() {
        // Plain double addition of 0.1 and 0.2 gives 0.30000000000000004, so an exact 0.3 shows
        // the sum is done in decimal.
        assertEquals(0.3, NumberUtils.add(0.1, 0.2), 0);
        assertEquals(0.3, NumberUtils.add("0.1", "0.2"), 0);
        // A null operand counts as zero: 1.1 - 1 - 0 = 0.1.
        assertEquals(0.1, NumberUtils.sub("1.1", 1, null), 0);
        assertEquals(3.3, NumberUtils.mul("1.1", 3), 0);
    }

    @Test
    public void blankOrBadTextCountsAsZero() {
        assertEquals(5.0, NumberUtils.add("5", "", null, "abc"), 0);
        assertEquals("0", NumberUtils.toStringDecimal(null));
    }

    @Test
    public void divisionByZeroGivesZero() {
        assertEquals(0.0, NumberUtils.div(10, "0"), 0);
        // A quotient with no end is kept to ten decimal places.
        assertEquals(3.3333333333, NumberUtils.div(10, 3), 0);
    }

    @Test
    public void displayedAmountsRoundHalfUpToTwoDecimals() {
        // 2.455 rounds up to 2.46; 20.0 prints without decimals, while toString with a scale of 2
        // keeps the trailing zero of 12.50.
        assertEquals("2.46", NumberUtils.toStringDecimal("2.455"));
        assertEquals("20", NumberUtils.toStringDecimal(20.0));
        assertEquals("12.50", NumberUtils.toString(12.5, 2));
        // The double nearest 2.345 lies just below it, yet 2.35 is expected, so the rounding has
        // to follow the decimal value 2.345.
        assertEquals(2.35, NumberUtils.toDouble(2.345, 2), 0);
    }
}
