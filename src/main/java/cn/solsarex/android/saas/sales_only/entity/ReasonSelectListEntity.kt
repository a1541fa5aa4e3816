/*
 * Each group keeps its reasons in sub_reason, a nullable list of ReasonSelectEntity.
 */
package cn.solsarex.android.saas.sales_only.entity

/**
 * A group of cancel reasons.
 */
class ReasonSelectListEntity {
    var name: String? = null
    var sub_reason: List<ReasonSelectEntity>? = null
}
