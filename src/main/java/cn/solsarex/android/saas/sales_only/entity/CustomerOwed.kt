package cn.solsarex.android.saas.sales_only.entity

/**
 * All values are Strings as received; is_have_prepare is not parsed into a Boolean.
 */
class CustomerOwed {

    var amount_receivable: String? = null
    var is_have_prepare: String? = null
    var un_used_prepare_amount: String? = null

}
