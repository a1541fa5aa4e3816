/*
 * products starts as an empty list, so a body with no lines is written as an empty array.
 */
package cn.solsarex.android.saas.sales_only.entity

/**
 * Body of a cost-price adjustment of the given products.
 */
class StockChangeSaveParams {
    var tdate: String? = null
    var state: String? = null
    var products: List<StockChangeProductParams> = ArrayList()
}
