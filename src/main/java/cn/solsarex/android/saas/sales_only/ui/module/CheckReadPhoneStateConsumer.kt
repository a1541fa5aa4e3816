/*
 * Accepts a Boolean result and ignores it, since accept has no body.
 */
package cn.solsarex.android.saas.sales_only.ui.module

import io.reactivex.functions.Consumer

object CheckReadPhoneStateConsumer : Consumer<Boolean> {
    override fun accept(b: Boolean?) {
    }
}
