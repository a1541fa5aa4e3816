/*
 * Wraps BigDecimal arithmetic for callers holding numbers as mixed boxed types or strings: each
 * operand goes through toBigDecimal, the operation runs in BigDecimal, and the result goes through
 * subZeroAndDot to drop trailing zeros. Rounding variants round half away from zero and Trunc
 * variants cut toward zero, both before that strip, so a result can show fewer decimals than the
 * scale asked for.
 */
package cn.solsarex.android.saas.sales_only.util;

import android.text.TextUtils;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class BigDecimalUtils {

    /**
     * Null and the empty string become 0, a BigDecimal is returned as is, and unlisted types throw
     * RuntimeException. A non-numeric string such as "abc" fails in the BigDecimal constructor
     * with NumberFormatException.
     */
    public static BigDecimal toBigDecimal(Object mNumber) {
        if (null == mNumber) return new BigDecimal("0");
        if (mNumber instanceof BigDecimal) return (BigDecimal) mNumber;
        if (mNumber instanceof BigInteger) return new BigDecimal((BigInteger) mNumber);
        // Float and Double go through their decimal string, so 0.1 arrives as "0.1" rather than
        // as its exact binary value.
        if (mNumber instanceof Float) return new BigDecimal(String.valueOf(mNumber));
        if (mNumber instanceof Double) return new BigDecimal(String.valueOf(mNumber));
        if (mNumber instanceof Byte) return new BigDecimal(String.valueOf(mNumber));
        if (mNumber instanceof Short) return new BigDecimal(String.valueOf(mNumber));
        if (mNumber instanceof Integer) return new BigDecimal(String.valueOf(mNumber));
        if (mNumber instanceof Long) return new BigDecimal(String.valueOf(mNumber));
        if (mNumber instanceof String)
            return TextUtils.isEmpty((String) mNumber) ? new BigDecimal("0") : new BigDecimal((String) mNumber);
        else throw new RuntimeException("Unknown type of parameter");
    }

    /**
     * +
     */
    public static BigDecimal add(Object x, Object y) {
        return subZeroAndDot(toBigDecimal(x).add(toBigDecimal(y)));
    }

    /**
     * +,四舍五入
     */
    public static BigDecimal addRounding(Object x, Object y, int scale) {
        if (scale < 0) throw new IllegalArgumentException("Passed an invalid or incorrect argument");
        // Scale is applied before subZeroAndDot, so addRounding(1.2, 1.3, 2) yields 2.5, not 2.50.
        return subZeroAndDot(toBigDecimal(x).add(toBigDecimal(y)).setScale(scale, BigDecimal.ROUND_HALF_UP));//四舍五入
    }

    /**
     * +,截取
     */
    public static BigDecimal addTrunc(Object x, Object y, int scale) {
        if (scale < 0) throw new IllegalArgumentException("Passed an invalid or incorrect argument");
        // ROUND_DOWN cuts toward zero, so addTrunc("-1.239", 0, 2) yields -1.23, not -1.24.
        return subZeroAndDot(toBigDecimal(x).add(toBigDecimal(y)).setScale(scale, BigDecimal.ROUND_DOWN));//截取
    }

    /**
     * >
     */
    public static boolean greaterOther(Object x, Object y) {
        // compareTo ignores scale, so "2.0" equals 2, and it returns only -1, 0 or 1, which the ==
        // 1 and == -1 checks here rely on.
        return toBigDecimal(x).compareTo(toBigDecimal(y)) == 1;
    }

    /**
     * ==
     */
    public static boolean equalsOther(Object x, Object y) {
        return toBigDecimal(x).compareTo(toBigDecimal(y)) == 0;
    }

    /**
     * <
     */
    public static boolean lessOther(Object x, Object y) {
        return toBigDecimal(x).compareTo(toBigDecimal(y)) == -1;
    }

    /**
     * >=
     */
    public static boolean greaterOrEqualsOther(Object x, Object y) {
        return toBigDecimal(x).compareTo(toBigDecimal(y)) == 0 ||
                toBigDecimal(x).compareTo(toBigDecimal(y)) == 1;
    }

    /**
     * <=
     */
    public static boolean lessOrEqualsOther(Object x, Object y) {
        return toBigDecimal(x).compareTo(toBigDecimal(y)) == 0 ||
                toBigDecimal(x).compareTo(toBigDecimal(y)) == -1;
    }

    /**
     * -
     */
    public static BigDecimal sub(Object x, Object y) {
        return subZeroAndDot(toBigDecimal(x).subtract(toBigDecimal(y)));
    }

    /**
     * -,四舍五入
     */
    public static BigDecimal subRounding(Object x, Object y, int scale) {
        if (scale < 0) throw new IllegalArgumentException("Passed an invalid or incorrect argument");
        return subZeroAndDot(toBigDecimal(x).subtract(toBigDecimal(y)).setScale(scale, BigDecimal.ROUND_HALF_UP));//四舍五入
    }

    /**
     * -,截取
     */
    public static BigDecimal subTrunc(Object x, Object y, int scale) {
        if (scale < 0) throw new IllegalArgumentException("Passed an invalid or incorrect argument");
        return subZeroAndDot(toBigDecimal(x).subtract(toBigDecimal(y)).setScale(scale, BigDecimal.ROUND_DOWN));//截取
    }

    /**
     * *
     */
    public static BigDecimal mul(Object x, Object y) {
        return subZeroAndDot(toBigDecimal(x).multiply(toBigDecimal(y)));
    }

    /**
     * *
     */
    public static BigDecimal muls(Object... mValues) {
        // Starting from 1 means an empty argument list returns 1.
        BigDecimal value = toBigDecimal("1");
        for (Object mValue : mValues) {
            value = value.multiply(toBigDecimal(mValue));
        }
        return subZeroAndDot(value);
    }

    /**
     * Rounds after each factor, not once at the end: at scale 2, factors 1.005 and 2 give 1.01
     * then 2.02, while muls gives 2.01.
     */
    public static BigDecimal mulRoundings(int scale, Object... mValues) {
        BigDecimal value = toBigDecimal("1");
        for (Object mValue : mValues) {
            value = mulRounding(value, mValue, scale);
        }
        return subZeroAndDot(value);
    }

    /**
     * *,四舍五入
     */
    public static BigDecimal mulRounding(Object x, Object y, int scale) {
        if (scale < 0) throw new IllegalArgumentException("Passed an invalid or incorrect argument");
        return subZeroAndDot(toBigDecimal(x).multiply(toBigDecimal(y)).setScale(scale, BigDecimal.ROUND_HALF_UP));//四舍五入
    }

    /**
     * *,截取
     */
    public static BigDecimal mulTrunc(Object x, Object y, int scale) {
        if (scale < 0) throw new IllegalArgumentException("Passed an invalid or incorrect argument");
        return subZeroAndDot(toBigDecimal(x).multiply(toBigDecimal(y)).setScale(scale, BigDecimal.ROUND_DOWN));//截取
    }

    /**
     * /,四舍五入
     */
    public static BigDecimal divRounding(Object x, Object y, int scale) {
        if (scale < 0) throw new IllegalArgumentException("Passed an invalid or incorrect argument");
        // A zero, null or empty dividend returns 0 without dividing.
        if (BigDecimalUtils.equalsOther(x, "0")) {
            return toBigDecimal("0");
        }
        // A zero divisor also returns 0 instead of letting divide throw ArithmeticException.
        if (BigDecimalUtils.equalsOther(y, "0")) {
            return toBigDecimal("0");
        }
        // Example: divRounding(2, 3, 2) gives 0.67 and divTrunc gives 0.66; 1 / 4 at scale 4 comes
        // back as 0.25.
        return subZeroAndDot(toBigDecimal(x).divide(toBigDecimal(y), scale, BigDecimal.ROUND_HALF_UP));//四舍五入
    }

    /**
     * /,截取
     */
    public static BigDecimal divTrunc(Object x, Object y, int scale) {
        if (scale < 0) throw new IllegalArgumentException("Passed an invalid or incorrect argument");
        if (BigDecimalUtils.equalsOther(x, "0")) {
            return toBigDecimal("0");
        }
        if (BigDecimalUtils.equalsOther(y, "0")) {
            return toBigDecimal("0");
        }
        return subZeroAndDot(toBigDecimal(x).divide(toBigDecimal(y), scale, BigDecimal.ROUND_DOWN));//截取
    }

    /**
     * =,四舍五入
     */
    public static BigDecimal toRounding(Object x, int scale) {
        if (scale < 0) throw new IllegalArgumentException("Passed an invalid or incorrect argument");
        return subZeroAndDot(toBigDecimal(x).setScale(scale, BigDecimal.ROUND_HALF_UP));//四舍五入
    }

    /**
     * =,截取
     */
    public static BigDecimal toTrunc(Object x, int scale) {
        if (scale < 0) throw new IllegalArgumentException("Passed an invalid or incorrect argument");
        return subZeroAndDot(toBigDecimal(x).setScale(scale, BigDecimal.ROUND_DOWN));//截取
    }

    /**
     * The Locale.US symbols keep '.' as separator so the text parses back; the pattern has no
     * grouping and at most 14 fraction digits, rounding beyond that with DecimalFormat's default
     * HALF_EVEN. The new value takes the scale of the printed digits: 1.50 becomes 1.5 and 100
     * stays 100.
     */
    public static BigDecimal subZeroAndDot(BigDecimal s) {
        DecimalFormat df = new DecimalFormat("####0.##############", DecimalFormatSymbols.getInstance(Locale.US));
        return new BigDecimal(isZero2(df.format(s)));
    }

    /**
     * Only strings with a dot after the first character change, so "100" keeps its zeros; "12.300"
     * becomes "12.3" and "5.000" becomes "5." then "5".
     */
    public static String isZero2(String s) {
        if (s.indexOf(".") > 0) {
            s = s.replaceAll("0+?$", "");//去掉多余的0
            s = s.replaceAll("[.]$", "");//如最后一位是.则去掉
        }
        return s;
    }
}
