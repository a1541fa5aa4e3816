/*
 * Turns numeric strings and Doubles into rounded values or display text. It trims trailing zeros,
 * rounds to a fixed scale through BigDecimal, and formats with DecimalFormat, with or without a
 * currency sign and thousands separators. The methods share no state, and the string-taking ones
 * return a default text instead of throwing when parsing fails.
 */
package cn.solsarex.android.saas.sales_only.util;

import android.text.TextUtils;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class NumberUtil {
    /**
     * Trims only when a dot comes after the first character: "2.500" becomes "2.5" and "3.00"
     * becomes "3", while "100" keeps its zeros because it has no dot.
     */
    public static String subZeroAndDot(String s){
        if(s.indexOf(".") > 0){
            s = s.replaceAll("0+?$", "");//去掉多余的0
            s = s.replaceAll("[.]$", "");//如最后一位是.则去掉
        }
        return s;
    }

    //roundingMode 四舍五入
    // ROUND_DOWN, 直接丢弃;
    //ROUND_UP, 所有都加1；
    //ROUND_HALF_DOWN, 五舍六入；
    //ROUND_HALF_UP, 四舍五入；

    /**
     * @param scale  小数位
     * @param roundingMode 舍入方式
     */
    public static double toDouble(Double val,int scale,int roundingMode) {
        // Goes through val.toString() so BigDecimal sees the short decimal text; a null val or an
        // invalid roundingMode lands in the catch and yields 0.
        try {
            BigDecimal b = new BigDecimal(val.toString());
            return b.setScale(scale,roundingMode).doubleValue();
        } catch (Exception e) {
            return 0;
        }

    }

    public static String numberDeal0(String str){
        String numberDeal="0";
        if(!TextUtils.isEmpty(str)){
            try {
                if(Double.valueOf(str)==0){//为零返回0
                    return numberDeal;
                }
                // Example: "12.5" rounds half up to 13, prints as "13.0", and the two replaces cut
                // it to "13"; unparsable text hits the catch and returns "0".
                numberDeal=""+ new BigDecimal(Double.valueOf(str)).setScale(0, BigDecimal.ROUND_HALF_UP).doubleValue();
                if(numberDeal.indexOf(".") > 0){
                    //去掉多余的0
                    numberDeal = numberDeal.replaceAll("0+?$", "");
                    numberDeal = numberDeal.replaceAll("[.]$", "");//如最后一位是.则去掉
                }
            }catch (Exception e){
                return numberDeal;
            }
        }
        return numberDeal;
    }

    public static String numberDeal2(String str){
        String numberDeal="0";
        if(!TextUtils.isEmpty(str)){
            try {
                BigDecimal bigDecimal = new BigDecimal(Double.valueOf(str)).setScale(2, BigDecimal.ROUND_HALF_UP);
                DecimalFormat df = new DecimalFormat("##0.##");
                // "3.14159" becomes 3.14 and prints "3.14"; "2.50" prints "2.5" because '#' digits
                // drop trailing zeros.
                numberDeal=df.format(bigDecimal.doubleValue());
            }catch (Exception e){
                numberDeal = "0";
            }
        }
        return numberDeal;
    }

    public static String numberDealPrice2_RMB(String str){
        if (str == null)
            return str;
        if (str.equals("-"))
            return "";

        String numberDeal="\u00A50.00";
        if(!TextUtils.isEmpty(str)){
            try {
                BigDecimal bigDecimal = new BigDecimal(Double.valueOf(str)).setScale(2, BigDecimal.ROUND_HALF_UP);
                DecimalFormat df = new DecimalFormat(",##0.00");
                // "1234.5" becomes the currency sign plus "1,234.50"; empty or unparsable input
                // gives the sign plus "0.00".
                numberDeal="\u00A5" + df.format(bigDecimal.doubleValue());
            }catch (Exception e){
                numberDeal = "\u00A50.00";
            }
        }
        return numberDeal;
    }
}
