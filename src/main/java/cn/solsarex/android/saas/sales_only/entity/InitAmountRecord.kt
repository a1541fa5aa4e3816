/*
 * Holds one change as strings: shop, time and user, the debt before it (before_init_amount),
 * init_amount and a note.
 */
package cn.solsarex.android.saas.sales_only.entity

/**
 * A change of a customer's opening debt.
 */
class InitAmountRecord {
    var shop_name: String? = null
    var create_time: String? = null
    var create_user_name: String? = null
    var before_init_amount: String? = null
    var init_amount: String? = null
    var note: String? = null
}
