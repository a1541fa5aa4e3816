package cn.solsarex.android.saas.sales_only.util;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;

/** 设置只能输入指定小数位的输入器  */
public class FloorValueFilter extends DigitsKeyListener {
    private static final String TAG = "FloorValueFilter";

    private int digits = 2;

    public FloorValueFilter() {
        // Sign and decimal enabled, so DigitsKeyListener already allows only digits, one leading
        // "-", and one ".".
        super(true, true);
    }


    public FloorValueFilter setDigits(int digits) {
        this.digits = digits;
        return this;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // A non-null result means the parent filter removed characters, for example from pasted
        // text, so the rest of the checks run on its output.
        CharSequence out = super.filter(source, start, end, dest, dstart, dend);
        // if changed, replace the source解决粘贴问题
        if (out != null) {
            source = out;
            start = 0;
            end = out.length();
        }

        int length = end - start;

        // if deleting, source is empty
        // and deleting can't break anything
        if (length == 0)
            return source;

        //验证第一个字符不是"."
        if (source.toString().equals(".") && dstart == 0)
            return "0.";

        //内容为"0"时只允许输入"."
        boolean flag1 = !source.toString().equals(".");
        // With the field exactly "0", only "." may be added, which blocks leading zeros such as
        // "05".
        boolean flag2 = dest.toString().equals("0");
        if (flag1 && flag2) {
            return "";
        }

        // if adding, find the position of the decimal point
        int destLength = dest.length();
        // The point already sits before the cursor, so the new fraction length is the existing
        // digits after it plus the inserted length. With digits=2 and "1.2" plus "3" that is
        // 1+1=2, which is accepted.
        for (int i = 0; i < dstart; i++) {
            if (dest.charAt(i) == '.') {
                // check if the decimal point is placed correctly
                return (destLength - (i + 1) + length <= digits)
                        ? new SpannableStringBuilder(source, start, end) : "";
            }
        }

        // The inserted text brings the point, so the fraction is its own digits after the point
        // plus whatever follows dend in dest.
        for (int i = start; i < end; ++i) {
            if (source.charAt(i) == '.') {
                // if the decimal point is not in the right place
                // or adding second point, adjust the move
                // figure out if the adjusted figure is acceptable
                return (destLength - dend + (end - (i + 1))) <= digits
                        ? new SpannableStringBuilder(source, start, end) : "";
            }
        }

        //===============禁止输入超过10位===============
        if (!(TextUtils.isEmpty(dest)) && !(TextUtils.isEmpty(source)) &&
                !(source.toString().contains(".")) ) {
            // Caps the integer part at 10 digits, or 11 characters when a minus sign is present.
            // dend is used as the position, so inserting before the end is not limited.
            if (dest.toString().contains("-")) {
                if (dend > 11) {
                    return "";
                }
            } else {
                if (dend > 10){
                    return "";
                }
            }
        }
        //===============================================

        // if nothing is wrong, return the source...
        // but if the original source was replaced
        // we have to return the replacement created above
        return new SpannableStringBuilder(source, start, end);
    }
}
