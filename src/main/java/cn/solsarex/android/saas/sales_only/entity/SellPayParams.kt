/*
 * Three nullable string fields, each defaulting to null, so no-argument construction works.
 */
package cn.solsarex.android.saas.sales_only.entity

data class SellPayParams(
        var sell_id: String? = null,
        var receipt_id: String? = null,
        var pay_type: String? = null
)
