/*
 * Holds a single nullable relate_id string and nothing else.
 */
package cn.solsarex.android.saas.sales_only.entity

class OwnerSellRelateEntity {
    var relate_id: String? = null
}
