/*
 * Holds one product's sale record along with its past entries in history_list. Every value is
 * nullable, and prices, weights and the is_ fields are all stored as String, so callers must
 * null-check and parse each one before use.
 */
package cn.solsarex.android.saas.sales_only.entity

/**
 * As a data class, equals, hashCode, toString and copy cover all 45 constructor properties, and
 * with no defaults every one must be passed. The elements of product_level and unit_list are
 * untyped and must be cast by the reader, and package needs backticks because it is a Kotlin
 * keyword.
 */
data class SellProductHistoryResult(
    var agent_sell_id: String?,
    var avg_price: String?,
    var batch_number: String?,
    var board_number: String?,
    var buy_commission: String?,
    var cat_id: String?,
    var cat_name: String?,
    var commission: String?,
    var container_no: String?,
    var cost_price: String?,
    var default_sell_unit: String?,
    var define_name: String?,
    var first_number: String?,
    var fixed_weight: String?,
    var history_list: List<History>?,
    var img_url: String?,
    var is_board: String?,
    var is_commission: String?,
    var is_finish: String?,
    var is_fixed: String?,
    var is_sell: String?,
    var is_tare: String?,
    var judge_stock_is_empty: String?,
    var metarial_id: String?,
    var name: String?,
    var owner_id: String?,
    var owner_name: String?,
    var `package`: String?,
    var package_unit_name: String?,
    var price_unit: String?,
    var product_id: String?,
    var product_level: List<Any>?,
    var product_level_state: String?,
    var props_name: String?,
    var second_number: String?,
    var sell_commission: String?,
    var sell_weight_unit: String?,
    var sku: String?,
    var stock_package_show: String?,
    var suggest_price: String?,
    var type: String?,
    var unit_list: List<Any>?,
    var warehouse_id: String?,
    var weight: String?,
    @get:JvmName("getIs_cost_and_profit") var is_cost_and_profit: String?
) {
    // Kotlin callers read is_cost_and_profit through its JVM accessor name; @JvmName keeps the
    // property getter apart from it.
    fun is_cost_and_profit(): String? = is_cost_and_profit
}
