/*
 * Normalizes and formats numeric text for display: zeroToNull turns the exact text "0" into null,
 * and the formatMoneyText forms pass amounts to TextUtils.formatMoneyText and then through the
 * private bold helper. The receiver-less form only forwards to the String? form, so every String
 * path shares one route.
 */
package cn.solsarex.android.saas.sales_only.kotlin_ext

import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.style.StyleSpan

import cn.solsarex.android.saas.sales_only.util.TextUtils

/**
 * 将 "0" 转为 null
 */
fun String?.zeroToNull(): String? {
    // Only the exact string "0" matches; "0.0" or "00" are returned unchanged.
    if (this == "0")
        return null
    else return this
}

/**
 * 将 "0" 转为 null
 */
fun CharSequence?.zeroToNull(): String? {
    // A null receiver stays null here.
    val str = this?.toString()
    return if (str == "0") null else str
}

/**
 * 格式化金额文本
 */
fun String?.formatMoneyText(showSymbol: Boolean = true, relative: Float = 0.7f, showDecimal: Boolean = true, isBold: Boolean = false): CharSequence {
    return bold(TextUtils.formatMoneyText(this, showSymbol, relative, showDecimal), isBold)
}

/**
 * 格式化金额文本（不带接收者的写法）; its JVM name keeps it apart from the String? receiver form.
 */
@JvmName("formatMoneyTextOf")
fun formatMoneyText(content: String?, showSymbol: Boolean = true, relative: Float = 0.7f, showDecimal: Boolean = true, isBold: Boolean = false): CharSequence {
    return content.formatMoneyText(showSymbol, relative, showDecimal, isBold)
}

/**
 * 格式化金额文本
 */
fun Double.formatMoneyText(showSymbol: Boolean = true, relative: Float = 0.7f, showDecimal: Boolean = true, isBold: Boolean = false): CharSequence {
    return bold(TextUtils.formatMoneyText(this, showSymbol, relative, showDecimal), isBold)
}

/**
 * Returns the input untouched when isBold is false; otherwise copies it into a SpannableString
 * with a bold span over its whole length, where INCLUSIVE_EXCLUSIVE lets text inserted at the
 * start take the style but not text added at the end.
 */
private fun bold(text: CharSequence, isBold: Boolean): CharSequence {
    if (!isBold) return text
    val span = SpannableString(text)
    span.setSpan(StyleSpan(Typeface.BOLD), 0, span.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
    return span
}
