/*
 * Wraps a string count and a mutable list of financial log items, both nullable.
 */
package cn.solsarex.android.saas.sales_only.entity

class CustomFinancialListEntity {
    var count: String? = null
    var list: MutableList<CustomFinancialItemEntity>? = null

}
