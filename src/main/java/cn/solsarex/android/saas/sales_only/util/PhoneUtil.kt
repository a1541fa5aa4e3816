/*
 * Two stateless phone helpers: one hands a number to the system dialer, the other checks that a
 * string has the shape of a mobile number.
 */
package cn.solsarex.android.saas.sales_only.util

import android.content.Context
import android.content.Intent
import android.net.Uri

object PhoneUtil {

    /**
     * Opens the dialer with the number filled in; the person places the call.
     */
    fun callPhone(context: Context?, phone: String?) {
        val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone"))
        // NEW_TASK lets a Context that is not an activity start the dialer; a null context means
        // nothing starts.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context?.startActivity(intent)
    }

    /**
     * A mainland mobile number: 11 digits starting with 1 and a second digit from 3 to 9.
     */
    fun isMobileNum(mobile: String): Boolean {
        // matches must cover the whole string, so surrounding spaces or a leading country code
        // make the check fail.
        return Regex("^1[3-9]\\d{9}$").matches(mobile)
    }
}
