/*
 * Null-safe display helpers: zeroToNull maps the exact text "0" to null, and toTransform shows "-"
 * for null or empty text.
 */
package cn.solsarex.android.saas.sales_only.ext

fun String?.zeroToNull(): String? {
    return if (this == "0") null else this
}

/**
 * A null receiver returns the text "null", since toString on a null value gives that string.
 */
fun CharSequence?.zeroToNull(): String? {
    return if (this.toString() == "0") null else this.toString()
}

fun String?.toTransform(): String {
    return if (this.isNullOrEmpty()) "-" else this
}
