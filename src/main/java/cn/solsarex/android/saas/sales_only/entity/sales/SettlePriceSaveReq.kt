/*
 * Groups product price entries under one sell id and order type.
 */
package cn.solsarex.android.saas.sales_only.entity.sales

class SettlePriceSaveReq {
    var sell_id: String? = null
    var order_type: String? = null
    var products: MutableList<SettlePriceProductReq>? = null
}
