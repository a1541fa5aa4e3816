/*
 * Input filter for whole-number text fields. The parent DigitsKeyListener first strips every
 * character except the digits 0-9, then this class rejects a digit typed into a field holding only
 * "0" and refuses digits inserted at cursor positions past ten.
 */
package cn.solsarex.android.saas.sales_only.util;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;

public class IntegerValueFilter extends DigitsKeyListener {
    private static final String TAG = "IntegerValueFilter";
    /**
     * Allowed fraction digits; zero here.
     */
    private int digits = 0;

    public IntegerValueFilter() {
        super(false, false);
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // With sign and decimal both disabled, super.filter keeps only 0-9; it returns null when
        // nothing was removed, which is why the original range is kept in that case.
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

        if (source.toString().equals(".") && dstart == 0) {
            return "0.";
        }

        // Blocks leading zeros: with dest "0", typing "5" is rejected instead of producing "05".
        if (!source.toString().equals(".") && dest.toString().equals("0")) {
            return "";
        }

        int dlen = dest.length();

        //查找小数点位置
        for (int i = 0; i < dstart; i++) {
            if (dest.charAt(i) == '.') {
                return dlen - (i + 1) + len <= digits ? new SpannableStringBuilder(source, start, end) : "";
            }
        }

        //查找新添加字符中有无小数点，如果有的话插入新字符后，是否超出限定小数位数，超出的话return ""
        for (int i = start; i < end; ++i) {
            if (source.charAt(i) == '.') {
                if (dlen - dend + (end - (i + 1)) > digits) {
                    return "";
                } else {
                    break;
                }
            }
        }


        //控制总数字位数，当dest与source输入文字全为数字时有效
        if (!TextUtils.isEmpty(dest) && !TextUtils.isEmpty(source) && !source.toString().contains(".")) {
            // Checks dend, the insertion point, not the length: appending to "1234567890" (dend
            // 10) is accepted giving 11 digits, but appending at dend 11 is refused; a dest
            // containing '-' gets one more position.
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
