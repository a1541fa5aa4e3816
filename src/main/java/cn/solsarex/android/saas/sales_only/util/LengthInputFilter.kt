/*
 * Limits an edit field to max UTF-16 chars by cutting new text to the room left, and shows a toast
 * only when there is no room at all.
 */
package cn.solsarex.android.saas.sales_only.util

import android.text.InputFilter
import android.text.Spanned

import cn.solsarex.android.common.util.ToastUtils

class LengthInputFilter(val max: Int) : InputFilter {
    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
        // This is the room left once the replaced range is removed. For example, with max 10, 8
        // chars present and nothing replaced, typing "abcd" gives keep 2 and returns "ab".
        val keep = max - (dest.length - (dend - dstart))
        if (keep <= 0) {
            ToastUtils.show("最多只能输入${max}个字")
            return ""
        } else if (keep >= end - start) {
            return null // keep original
        } else {
            var newEnd = start + keep
            // A trailing high surrogate is dropped so a pair is never split, which means an emoji
            // counts as 2 chars.
            if (Character.isHighSurrogate(source[newEnd - 1])) {
                --newEnd
                if (newEnd == start) {
                    return ""
                }
            }
            return source.subSequence(start, newEnd)
        }
    }
}
