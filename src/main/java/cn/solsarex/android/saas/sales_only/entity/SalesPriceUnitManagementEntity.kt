/*
 * Holds a product unit's id and name alongside a company id.
 */
package cn.solsarex.android.saas.sales_only.entity

class SalesPriceUnitManagementEntity {
    var company_id: String? = null
    var unit_id: String? = null //商品单位id
    var unit_name: String? = null
}
