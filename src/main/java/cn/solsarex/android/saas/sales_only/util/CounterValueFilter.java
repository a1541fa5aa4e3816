/*
 * Filters input to a field of amounts joined by "+" and "×": returning "" drops the input, a
 * string replaces it, and null accepts it as typed.
 */
package cn.solsarex.android.saas.sales_only.util;

import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;

public class CounterValueFilter implements InputFilter {


    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String destText = dest.toString();
        String sourceText = source.toString();

        // 禁止字母和空输入，首位禁止输入"+"、"×"，首位输入"."补为"0."
        if (sourceText.matches("^[A-Za-z]+$")) {
            return "";
        }else if(TextUtils.isEmpty(sourceText)){
            return "";
        } else if ((sourceText.equals("+")) && (dstart == 0)) {
            return "";
        } else if ((sourceText.equals("×")) && (dstart == 0)) {
            return "";
        } else if (sourceText.equals(".") && dstart == 0) {
            return "0.";
        }
        // 禁止连续输入"."
        else if (dstart != 0 && destText.substring(destText.length() - 1).equals(".") && sourceText.equals(".")) {
            return "";
        }
        // 禁止末尾两个是"++","××"
        else if (TextUtils.isEmpty(destText) && sourceText.length() > 1) {
            if (sourceText.substring(sourceText.length() - 2, sourceText.length()).equals("++")) {
                return sourceText.substring(0, sourceText.length() - 1);
            } else if (sourceText.substring(sourceText.length() - 2, sourceText.length()).equals("××")) {
                return sourceText.substring(0, sourceText.length() - 1);
            }
        }
        // 禁止"+×","×+"连续
        if (TextUtils.isEmpty(destText) && sourceText.length() > 2) {
            if (Math.abs(sourceText.lastIndexOf("+") - sourceText.lastIndexOf("×")) == 1) {
                return sourceText.substring(0, sourceText.length() - 1);
            }
        }

        // 判断小数点后只能输入两位
        if (destText.contains(".")) {
            // Only the operand after the last operator is limited: with dest "1+2.35", the dot
            // sits at 3 and dend is 6, so "7" is dropped but "+" is kept. With no operator, both
            // lastIndexOf calls return -1 and the else branch applies.
            int index = destText.lastIndexOf(".");
            if (destText.lastIndexOf("+") > destText.lastIndexOf("×")) {
                if (destText.lastIndexOf("+") <= index) {
                    if (dend - index >= 3 && !sourceText.equals("+") && !sourceText.equals("×")) {
                        return "";
                    }
                }
            } else {
                if (destText.lastIndexOf("×") <= index) {
                    if (dend - index >= 3 && !sourceText.equals("+") && !sourceText.equals("×")) {
                        return "";
                    }
                }
            }
        }

        return null;
    }
}
