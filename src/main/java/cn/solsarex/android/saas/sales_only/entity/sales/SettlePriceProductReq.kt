/*
 * Request data for one product's settle and sold price, where every field is a nullable string
 * that starts as null.
 */
package cn.solsarex.android.saas.sales_only.entity.sales

class SettlePriceProductReq {
    var id: String? = null
    var product_id: String? = null
    var agent_sell_id: String? = null
    var settle_price: String? = null
    var sold_price: String? = null
    var order_type: String? = null
}
