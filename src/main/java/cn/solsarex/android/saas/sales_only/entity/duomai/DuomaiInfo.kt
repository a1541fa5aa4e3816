/*
 * Holds summary figures for one store as nullable strings, and every field stays null until
 * something assigns it.
 */
package cn.solsarex.android.saas.sales_only.entity.duomai

class DuomaiInfo {
    var dm_store_id: String? = null//多麦专属店铺ID
    var dm_store_name: String? = null//多麦名称
    var total_order_count: String? = null//订单总数量
    var total_order_amount: String? = null//订单总金额
    var total_user_count: String? = null//下单用户总数
    var good_count: String? = null//商品总数量
}
