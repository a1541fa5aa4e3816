/*
 * Holds one payment-history record as mutable nullable strings, each null until set; amount and
 * create_time stay text, so callers must parse them before doing arithmetic or date handling.
 */
package cn.solsarex.android.saas.sales_only.entity

/**
 * Description: 支付历史查询
 */
class PosHistory {

    var amount: String? = null
    var create_time: String? = null
    var deal_order_no: String? = null
    var deal_type: String? = null
    var deal_type_name: String? = null
    var result_msg: String? = null
    var payment_no: String? = null
    var pay_type: String? = null
    var pay_type_name: String? = null
    var auth_code: String? = null
    var pay_status: String? = null
    var create_user_name: String? = null
    var shop_name: String? = null
}
