/*
 * Identifies one stock entry by sell, batch, container, product, warehouse and board ids, all
 * optional strings.
 */
package cn.solsarex.android.saas.sales_only.entity

class StockSimple {
    var agent_sell_id: String? = null
    var batch_number: String? = null
    var container_no: String? = null
    var product_id: String? = null
    var warehouse_id: String? = null
    var board_id: String? = null
}
