/*
 * Rejects any insertion that contains an emoji code point.
 */
package cn.solsarex.android.saas.sales_only.util

import android.text.InputFilter
import android.text.Spanned

/**
 * Rejects input that contains an emoji: the whole inserted text is dropped, other text passes
 * unchanged.
 */
class EmojiInputFilter : InputFilter {
    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
        var i = start
        while (i < end) {
            // The filter steps by code point, so an emoji stored as a surrogate pair is read as
            // one value, and charCount advances two chars past it.
            val cp = Character.codePointAt(source, i)
            if (isEmoji(cp)) {
                // Returning an empty string drops the whole inserted text. Pasting "ok😀" therefore
                // inserts nothing, not "ok".
                return ""
            }
            i += Character.charCount(cp)
        }
        return null // keep original
    }

    private fun isEmoji(cp: Int): Boolean {
        return cp in 0x1F000..0x1FAFF || // pictographs, emoticons, transport, flags, symbols
                cp in 0x2600..0x27BF ||  // miscellaneous symbols and dingbats
                cp in 0x2B00..0x2BFF ||  // arrows and stars such as ⭐
                cp in 0xFE00..0xFE0F ||  // variation selectors
                cp == 0x200D || cp == 0x20E3  // zero width joiner, keycap
    }
}
