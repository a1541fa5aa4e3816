/*
 * Plain id and name pair, both nullable and null by default.
 */
package cn.solsarex.android.saas.sales_only.entity

class MarketingAttrEntity {
    var attr_id: String? = null
    var attr_name: String? = null
}
