/*
 * Nine nullable string fields, all defaulting to null; amount and pay_time are held as raw
 * strings, with no parsing or validation here.
 */
package cn.solsarex.android.saas.sales_only.entity

data class SellPayQueryEntity(
        var custom_id: String? = null,
        var custom_name: String? = null,
        var deal_order_no: String? = null,
        var payment_no: String? = null,
        var amount: String? = null,
        var pay_id: String? = null,
        var pay_status: String? = null,
        var pay_type: String? = null,
        var pay_time: String? = null
)
