/*
 * All input goes through toBigDecimal, which turns a number, text or TextView into an exact
 * decimal. The arithmetic methods then work on those decimals in argument order and convert only
 * the final result to a double; the string methods format it instead. Bad input never throws: it
 * quietly becomes 0, so a mistyped field reads as zero.
 */
package cn.solsarex.android.common.util;

import android.widget.TextView;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Money and quantity arithmetic in decimal (BigDecimal), so that 0.1 + 0.2 is 0.3. Every method
 * takes numbers, numeric text or a TextView (its text); null, blank or unparsable input counts as
 * zero.
 */
public class NumberUtils {

    /** Decimal places shown by toStringDecimal. */
    private static final int DISPLAY_SCALE = 2;
    /** Decimal places kept by a division before its result is turned into a double. */
    private static final int DIVIDE_SCALE = 10;

    public static BigDecimal toBigDecimal(Object value) {
        if (value == null) {
            return BigDecimal.ZERO;
        }
        if (value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        // A TextView is swapped for its text, which is then parsed like any other text below.
        if (value instanceof TextView) {
            value = ((TextView) value).getText();
        }
        if (value instanceof Double || value instanceof Float) {
            double d = ((Number) value).doubleValue();
            // new BigDecimal("NaN") or new BigDecimal("Infinity") would throw outside any catch,
            // so these values become 0 here.
            if (Double.isNaN(d) || Double.isInfinite(d)) {
                return BigDecimal.ZERO;
            }
            // The decimal text of the double ("0.1"), not its binary value.
            return new BigDecimal(String.valueOf(value));
        }
        // Integers, longs and text reach this point: 5 becomes "5", " 12.5 " is trimmed to "12.5",
        // and exponent text such as "1E3" is accepted.
        String text = String.valueOf(value).trim();
        if (text.isEmpty()) {
            return BigDecimal.ZERO;
        }
        try {
            return new BigDecimal(text);
        } catch (NumberFormatException e) {
            // Text like "1,000" or "abc" is not a number and gives 0.
            return BigDecimal.ZERO;
        }
    }

    public static double toDouble(Object value) {
        return toBigDecimal(value).doubleValue();
    }

    /**
     * Rounded half up to scale decimals: toDouble(2.345, 2) is 2.35.
     */
    public static double toDouble(Object value, int scale) {
        // HALF_UP works on the decimal text that toBigDecimal produced, not on the double's binary
        // value, so a 5 in the next place rounds up.
        return toBigDecimal(value).setScale(scale, RoundingMode.HALF_UP).doubleValue();
    }

    /**
     * The whole part: "2.9" gives 2.
     */
    public static int toInt(Object value) {
        // intValue drops the fraction toward zero, so "-2.9" gives -2. For values beyond the int
        // range it keeps only the low 32 bits.
        return toBigDecimal(value).intValue();
    }

    public static long toLong(Object value) {
        return toBigDecimal(value).longValue();
    }

    public static float toFloat(Object value) {
        return toBigDecimal(value).floatValue();
    }

    /**
     * The value as plain decimal text without trailing zeros: 3.0 gives "3", 2.50 gives "2.5".
     * A TextView gives its trimmed text; null gives "".
     */
    public static String toString(Object value) {
        if (value == null) {
            return "";
        }
        if (value instanceof TextView) {
            return ((TextView) value).getText().toString().trim();
        }
        // Text comes back trimmed but not normalised: "2.50" stays "2.50" and "abc" stays "abc".
        if (value instanceof CharSequence) {
            return value.toString().trim();
        }
        return plain(toBigDecimal(value));
    }

    /**
     * The value with exactly scale decimals, rounded half up: toString(12.5, 2) is "12.50".
     */
    public static String toString(Object value, int scale) {
        // setScale pads as well as rounds, so 3 gives "3.00".
        return toBigDecimal(value).setScale(scale, RoundingMode.HALF_UP).toPlainString();
    }

    /**
     * For display: at most two decimals, rounded half up, without trailing zeros; 20.0 gives "20",
     * 2.456 gives "2.46", and null or blank gives "0".
     */
    public static String toStringDecimal(Object value) {
        // Rounding comes first and plain then strips the zeros. So 2.999 becomes 3.00 and shows as
        // "3", and 0.004 rounds to 0.00 and shows as "0".
        return plain(toBigDecimal(value).setScale(DISPLAY_SCALE, RoundingMode.HALF_UP));
    }

    public static double add(Object... values) {
        // Sums exactly before the single conversion to double, so add(0.1, 0.2) is 0.3. No
        // arguments give 0.
        BigDecimal result = BigDecimal.ZERO;
        if (values != null) {
            for (Object value : values) {
                result = result.add(toBigDecimal(value));
            }
        }
        return result.doubleValue();
    }

    /**
     * The first value minus all the others.
     */
    public static double sub(Object... values) {
        if (values == null || values.length == 0) {
            return 0;
        }
        BigDecimal result = toBigDecimal(values[0]);
        // With one value the loop does not run and that value comes back: sub(5) is 5.
        for (int i = 1; i < values.length; i++) {
            result = result.subtract(toBigDecimal(values[i]));
        }
        return result.doubleValue();
    }

    public static double mul(Object... values) {
        if (values == null || values.length == 0) {
            return 0;
        }
        BigDecimal result = toBigDecimal(values[0]);
        for (int i = 1; i < values.length; i++) {
            result = result.multiply(toBigDecimal(values[i]));
        }
        return result.doubleValue();
    }

    /**
     * The first value divided by each of the others in turn; dividing by zero gives 0.
     */
    public static double div(Object... values) {
        if (values == null || values.length == 0) {
            return 0;
        }
        BigDecimal result = toBigDecimal(values[0]);
        for (int i = 1; i < values.length; i++) {
            BigDecimal divisor = toBigDecimal(values[i]);
            // Any zero divisor makes the whole result 0, even after earlier steps: div(10, 2, 0)
            // is 0.
            if (divisor.signum() == 0) {
                return 0;
            }
            // Each step keeps 10 decimals, rounded half up, because a quotient like 10 / 3 has no
            // exact decimal; div(10, 3) is 3.3333333333.
            result = result.divide(divisor, DIVIDE_SCALE, RoundingMode.HALF_UP);
        }
        return result.doubleValue();
    }

    private static String plain(BigDecimal value) {
        // Zero is caught first, so any zero, 0.00 included, prints as "0". toPlainString avoids
        // exponent form, so 100 stays "100" rather than "1E+2".
        if (value.signum() == 0) {
            return "0";
        }
        return value.stripTrailingZeros().toPlainString();
    }
}
