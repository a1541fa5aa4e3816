/*
 * Wraps a single nullable pay_id, null by default, as a data class.
 */
package cn.solsarex.android.saas.sales_only.entity

data class ScanPayCheckParams(var pay_id: String? = null)
