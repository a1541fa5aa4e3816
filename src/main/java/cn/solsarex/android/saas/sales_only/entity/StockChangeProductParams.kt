/*
 * Holds warehouse, product, quantity and cost price as nullable strings.
 */
package cn.solsarex.android.saas.sales_only.entity

class StockChangeProductParams {
    var warehouse_id: String? = null
    var product_id: String? = null
    var quantity: String? = null
    var cost_price: String? = null

}
