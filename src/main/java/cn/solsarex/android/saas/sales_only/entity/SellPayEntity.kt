/*
 * Mutable payment record whose nullable fields default to null; pay_data nests a SellPayWxEntity.
 */
package cn.solsarex.android.saas.sales_only.entity

data class SellPayEntity(
    var pay_status: String? = null,
    var pay_type: String? = null,
    var deal_id: String? = null,
    var pay_id: String? = null,
    var payment_no: String? = null,
    var pay_data: SellPayWxEntity? = null,
)
