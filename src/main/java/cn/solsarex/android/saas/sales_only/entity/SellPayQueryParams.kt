/*
 * Three nullable strings plus a nullable Int times, all defaulting to null.
 */
package cn.solsarex.android.saas.sales_only.entity

data class SellPayQueryParams(
        var pay_id: String? = null,
        var sell_id: String? = null,
        var receipt_id: String? = null,
        var times: Int? = null
)
