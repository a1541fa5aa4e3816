/*
 * Holds one product's stock totals together with its per-warehouse breakdown in stock_list.
 */
package cn.solsarex.android.saas.sales_only.entity

// 库存明细
class StockDetail {
    var product: Stock? = null
    var total_stock: String? = null
    var total_weight: String? = null

    var stock_list: List<StockWarehouse>? = null
}
