/*
 * Groups StockSimple entries under one custom_id; products may be null.
 */
package cn.solsarex.android.saas.sales_only.entity

class StockSimpleListData {
    var custom_id: String? = null
    var products: List<StockSimple>? = null
}
