/*
 * Six nullable strings without defaults, so callers pass all six; data-class equality compares
 * every field.
 */
package cn.solsarex.android.saas.sales_only.entity

data class SellProductHistoryReqProduct (
        var agent_sell_id :String?,
        var batch_number :String?,
        var board_id :String?,
        var container_no :String?,
        var product_id :String?,
        var warehouse_id :String?
)
