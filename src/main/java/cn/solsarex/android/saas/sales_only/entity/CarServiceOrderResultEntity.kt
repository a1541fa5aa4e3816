/*
 * Holds the result of placing a car-service order, with the payment and order identifiers returned
 * as nullable strings.
 */
package cn.solsarex.android.saas.sales_only.entity

class CarServiceOrderResultEntity {
    var cashier_url: String? = null
    var id: String? = null
    var trade_no: String? = null
    var pay_token: String? = null
    var pay_amount_fen: String? = null
    var expire_at_time: String? = null
    var order_business_id: String? = null
    var order_id: String? = null
}
