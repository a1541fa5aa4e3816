package cn.solsarex.android.saas.sales_only.entity

/**
 * All values are Strings as received; is_have_prepare is not parsed into a Boolean.
 */
class CustomerOwed {

    var amount_receivable: String? = null
    // Kotlin callers use the JVM accessor names (set_x / is_x) as functions; @JvmName keeps the
    // property accessors apart from them.
    @get:JvmName("getIs_have_prepare") var is_have_prepare: String? = null
    fun is_have_prepare(): String? = is_have_prepare
    var un_used_prepare_amount: String? = null

}
