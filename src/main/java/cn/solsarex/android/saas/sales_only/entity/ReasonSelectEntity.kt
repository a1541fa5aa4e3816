/*
 * Holds one reason's name; ReasonSelectListEntity groups these under sub_reason.
 */
package cn.solsarex.android.saas.sales_only.entity

class ReasonSelectEntity {
    var name: String? = null
}
