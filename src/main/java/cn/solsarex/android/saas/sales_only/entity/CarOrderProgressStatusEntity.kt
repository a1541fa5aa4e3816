/*
 * One nullable id string; callers must handle null as well as empty.
 */
package cn.solsarex.android.saas.sales_only.entity

/**
 * The vehicle order in progress, if any (id empty when none).
 */
class CarOrderProgressStatusEntity {
    var id: String? = null
}
