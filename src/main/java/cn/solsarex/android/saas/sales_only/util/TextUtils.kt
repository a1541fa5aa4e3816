/*
 * Formats money amounts for display, optionally as a span with a smaller ¥ prefix, and shows a
 * dash in a TextView for empty content. The String overload converts through NumberUtils and hands
 * off to the Double overload.
 */
package cn.solsarex.android.saas.sales_only.util

import android.text.Spannable
import android.text.SpannableString
import android.text.style.RelativeSizeSpan
import android.widget.TextView
import cn.solsarex.android.common.util.NumberUtils
import java.text.DecimalFormat

object TextUtils {

    fun formatMoneyText(
        content: String?,
        showSymbol: Boolean = true,
        relative: Float = 0.7f,
        showDecimal: Boolean = true
    ): CharSequence {
        return formatMoneyText(NumberUtils.toDouble(content), showSymbol, relative, showDecimal)
    }

    fun formatMoneyText(
        contentD: Double,
        showSymbol: Boolean = true,
        relative: Float = 0.7f,
        showDecimal: Boolean = true
    ): CharSequence {
        // Allows up to two decimals and groups digits by thousands. For example, 1234.5 gives
        // "1,234.50", or "1,234.5" when showDecimal is false.
        val df = DecimalFormat()
        df.maximumFractionDigits = 2
        df.minimumFractionDigits = if (showDecimal) 2 else 0
        df.groupingSize = 3
        // The absolute value is formatted so the sign can be placed after the ¥ sign.
        val formattedNum = df.format(Math.abs(contentD))
        if (showSymbol) {
            //按 relative 比例调整货币符号（及负号）的大小
            if (contentD >= 0) {
                val span = SpannableString("¥$formattedNum")
                span.setSpan(
                    RelativeSizeSpan(relative),
                    0,
                    1,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                )
                return span
            } else {
                // The span covers both "¥" and "-". For example, -5 gives "¥-5.00" with the first
                // two characters shrunk.
                val span = SpannableString("¥-$formattedNum")
                span.setSpan(
                    RelativeSizeSpan(relative),
                    0,
                    2,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                )
                return span
            }

        } else {
            if (contentD >= 0) {
                return formattedNum
            } else {
                return "-$formattedNum"
            }
        }
    }

    /**
     * 设置文本，内容为空时显示 -
     */
    fun setTextWithEmpty(textView: TextView, content: CharSequence) {
        // Only empty content gets the dash; whitespace is shown as is.
        if (content.isEmpty()) {
            textView.text = "-"
        } else {
            textView.text = content
        }
    }
}
