/*
 * Receives a response of any type and discards it, with showToast returning false.
 */
package cn.solsarex.android.saas.sales_only.ui.module

import cn.solsarex.android.saas.sales_only.util.HttpObserver

class VersionDownloadLogObserver : HttpObserver<Any>() {

    override fun onSucceed(t: Any?) {
    }

    override fun showToast(): Boolean = false
}
