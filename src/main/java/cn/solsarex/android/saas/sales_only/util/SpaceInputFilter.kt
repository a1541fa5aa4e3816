/*
 * Android calls filter on every edit with the new text in source from start to end. Returning null
 * accepts that text unchanged, and returning other text replaces it.
 */
package cn.solsarex.android.saas.sales_only.util

import android.text.InputFilter
import android.text.Spanned

/**
 * Drops whitespace from input, so typing or pasting "a b" enters "ab".
 */
class SpaceInputFilter : InputFilter {
    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
        val text = source.subSequence(start, end)
        if (text.none { it.isWhitespace() }) {
            return null // keep original
        }
        return text.filterNot { it.isWhitespace() }
    }
}
