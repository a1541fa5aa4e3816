/*
 * Serializable holder for a payment outcome, with every field a nullable string, so it can go
 * wherever Serializable is required.
 */
package cn.solsarex.android.saas.sales_only.entity

import java.io.Serializable

class PayResult : Serializable {
    var amount: String? = null
    var pay_time: String? = null
    var custom_name: String? = null
    var deal_order_no: String? = null
    var order_id: String? = null
    var pay_status: String? = null
    var pay_type: String? = null
    var payment_no: String? = null
    var result_msg: String? = null
}
