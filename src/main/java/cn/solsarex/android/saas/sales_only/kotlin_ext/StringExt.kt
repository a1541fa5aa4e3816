/*
 * Converts nullable text and numbers through BigDecimalUtils into strings, and parses CharSequence
 * input into primitive or BigDecimal values with a fallback default. The safeTo functions share
 * one pattern: null or empty input returns the default at once, and a NumberFormatException from
 * parsing also yields the default.
 */
package cn.solsarex.android.saas.sales_only.kotlin_ext

import cn.solsarex.android.saas.sales_only.util.BigDecimalUtils

import java.math.BigDecimal

fun String?.toNumber(): String {
    return BigDecimalUtils.subZeroAndDot(BigDecimalUtils.toBigDecimal(this)).toString()
}

fun String?.toPositive(): String {
    return BigDecimalUtils.subZeroAndDot(BigDecimalUtils.toBigDecimal(this)).abs().toString()
}

fun String?.toNumberMul2(): String {
    return BigDecimalUtils.subZeroAndDot(BigDecimalUtils.mul(this, 2)).toString()
}

fun String?.toNumberDiv2(): String {
    return BigDecimalUtils.subZeroAndDot(BigDecimalUtils.divRounding(this, 2, 10)).toString()
}

/**
 * Gives the receiver's toString only when it is non-null and BigDecimalUtils.equalsOther reports
 * it unequal to 0; every other case gives null.
 */
fun Any?.equalsZeroToNull(): String? {
    return if (!BigDecimalUtils.equalsOther(this, 0) && this != null) this.toString() else null
}

fun BigDecimal.toCustomString(): String {
    return BigDecimalUtils.subZeroAndDot(this).toString()
}

/**
 * The return inside try exits the function directly; for example "12" gives 12, while " 12", "1.5"
 * or "3000000000" (beyond Int) throw NumberFormatException and give default.
 */
fun CharSequence?.safeToInt(default: Int = 0): Int {
    return try {
        if (null == this || this.isEmpty()) return default
        this.toString().toInt()
    } catch (e: NumberFormatException) {
        default
    }
}

fun CharSequence?.safeToDouble(default: Double = 0.0): Double {
    return try {
        if (null == this || this.isEmpty()) return default
        this.toString().toDouble()
    } catch (e: NumberFormatException) {
        default
    }
}

fun CharSequence?.safeToBigDecimal(default: BigDecimal = BigDecimal(0.0)): BigDecimal {
    return try {
        if (null == this || this.isEmpty()) return default
        BigDecimal(this.toString())
    } catch (e: NumberFormatException) {
        default
    }
}

fun CharSequence?.safeToFloat(default: Float = 0.0f): Float {
    return try {
        if (null == this || this.isEmpty()) return default
        this.toString().toFloat()
    } catch (e: NumberFormatException) {
        default
    }
}

fun CharSequence?.safeToLong(default: Long = 0): Long {
    return try {
        if (null == this || this.isEmpty()) return default
        this.toString().toLong()
    } catch (e: NumberFormatException) {
        default
    }
}
