/*
 * The nullable fields have no defaults, so every constructor call must supply all four, even if
 * null.
 */
package cn.solsarex.android.saas.sales_only.entity

data class SellProductHistoryReq (
        var custom_id :String?,
        var owner_id :String?,
        var products :List<SellProductHistoryReqProduct>?,
        var sell_agent :String?
)
