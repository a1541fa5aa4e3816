/*
 * Holds the values for recording one customer receipt: the shop, the customer, the payment type
 * and account, the amounts, and a note and images. It also holds lists of the orders, accounts and
 * prepaid orders the receipt draws on. Every field starts null and is set one at a time, and
 * amounts and flags are strings, not numbers.
 */
package cn.solsarex.android.saas.sales_only.entity

import cn.solsarex.android.saas.sales_only.UploadImageParams

class CustomerReceiptsBody {
    /**
     * Pairs a prepaid record id with the amount this receipt takes from it, and both are strings.
     */
    class PrepareOrdersEntity {
        var id: String? = null
        var this_used_amount: String? = null
    }

    var shop_id: String? = null
    var receipt_user_id: String? = null
    var custom_id: String? = null
    var receipt_type: String? = null
    var payment_type: String? = null
    var account_id: String? = null
    var amount: String? = null
    var discount_amount: String? = null
    var total_service_amount: String? = null
    // Kotlin callers use the JVM accessor names (set_x / is_x) as functions; @JvmName keeps the
    // property accessors apart from them.
    @set:JvmName("setIs_online_order") var is_online_order: String? = null
    /**
     * This has the same effect as assigning is_online_order directly, since both write the same
     * field.
     */
    fun set_online_order(value: String?) { is_online_order = value }
    var note: String? = null
    var images: List<UploadImageParams>? = null
    var orders: List<MultiDebitNote>? = null
    var choose: List<MultiAccount>? = null
    var prepare_type: String? = null
    var prepare_account_id: String? = null
    var total_prepare_used_amount: String? = null
    var prepareOrders: List<PrepareOrdersEntity>? = null
    var more_account_flag: String? = null
    var tdate: String? = null
}
