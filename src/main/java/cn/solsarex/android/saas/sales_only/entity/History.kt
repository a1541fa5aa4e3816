/*
 * Describes one earlier sale of a product, with its price, units, package, weight, seller and
 * tdate, all as nullable strings.
 */
package cn.solsarex.android.saas.sales_only.entity

data class History(
    var custom_name: String?,
    var is_fixed: String?,
    var `package`: String?,
    var package_name: String?,
    var price: String?,
    var price_unit: String?,
    var price_unit_name: String?,
    var product_id: String?,
    var sell_user_id: String?,
    var sell_user_name: String?,
    var tdate: String?,
    var unit_id: String?,
    var unit_level: String?,
    var unit_list: List<Any>?,
    var weight: String?,
    var weight_name: String?
)
