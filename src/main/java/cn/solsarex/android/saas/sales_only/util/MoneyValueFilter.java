/*
 * Filters money input to digits and a decimal point with at most `digits` fraction digits (two by
 * default). After the parent listener cleans the text, a lone "." becomes "0.", digits after a
 * lone "0" are refused, fraction length is checked both when typing after an existing point and
 * when inserting text that contains one, and digits typed past cursor position ten are refused.
 * Toasts explain the rule when the precision is whole units or one decimal place.
 */
package cn.solsarex.android.saas.sales_only.util;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;

import cn.solsarex.android.common.util.ToastUtils;

/**
 * 金额输入过滤器，默认保留两位小数
 */
public class MoneyValueFilter extends DigitsKeyListener {
    private static final String TAG = "MoneyValueFilter";
    /**
     * Maximum fraction digits; setDigits returns this so it can be chained after the constructor.
     */
    private int digits = 2;

    public MoneyValueFilter() {
        super(false, true);
    }

    public MoneyValueFilter setDigits(int d) {
        digits = d;
        return this;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        CharSequence out = super.filter(source, start, end, dest, dstart, dend);

        // if changed, replace the source
        if (out != null) {
            source = out;
            start = 0;
            end = out.length();
        }

        int len = end - start;

        // if deleting, source is empty
        // and deleting can't break anything
        if (len == 0) {
            return source;
        }

        // With zero fraction digits a typed "." is dropped, leaving an empty insert, and a toast
        // explains there is no decimal point.
        if (digits == 0) {
            if (source.toString().equals(".")) {
                ToastUtils.show("金额规则精准到元，无小数点");
                return source.subSequence(0, source.length() - 1);
            }
        } else {
            if (source.toString().equals(".") && dstart == 0) {
                return "0.";
            }
        }

        if (!source.toString().equals(".") && dest.toString().equals("0")) {
            return "";
        }

        int dlen = dest.length();

        //查找小数点位置
        for (int i = 0; i < dstart; i++) {
            if (dest.charAt(i) == '.') {
                // Toast fires when dest already holds as many fraction digits as are being typed:
                // with digits 1 and dest "12.5", typing "6" gives 4 == 3 + 1.
                if (digits == 1 && dlen == (i + 1) + len) {
                    ToastUtils.show("金额规则精准到角");
                }

                // Fraction length after insert is the characters after the point plus the new
                // ones: dest "12.3" with "4" gives 4 - 3 + 1 = 2, accepted; dest "12.34" with "5"
                // gives 3, rejected.
                return dlen - (i + 1) + len <= digits ? new SpannableStringBuilder(source, start, end) : "";
            }
        }

        //查找新添加字符中有无小数点，如果有的话插入新字符后，是否超出限定小数位数，超出的话return ""
        for (int i = start; i < end; ++i) {
            if (source.charAt(i) == '.') {
                // Counts digits after the typed point: dest "1234" with cursor at 1 and "." gives
                // 4 - 1 + 0 = 3, which is over 2, so "1.234" is refused.
                if (dlen - dend + (end - (i + 1)) > digits) {
                    return "";
                } else {
                    break;
                }
            }
        }

        //控制总数字位数，当dest与source输入文字全为数字时有效
        if (!TextUtils.isEmpty(dest) && !TextUtils.isEmpty(source) && !source.toString().contains(".")) {
            // Same cursor-position cap as the whole-number filter: an insert at dend 10 is
            // accepted, at 11 refused, with one extra position when dest contains '-'.
            if (dest.toString().contains("-")) {
                if (dend > 11) {
                    return "";
                }
            } else {
                if (dend > 10) {
                    return "";
                }
            }

        }

        return new SpannableStringBuilder(source, start, end);
    }
}
