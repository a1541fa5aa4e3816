/*
 * Holds one sale line item's values as nullable String properties, all defaulting to null, with
 * Gson mapping the "package" key to packageValue.
 */
package cn.solsarex.android.saas.sales_only.entity

import com.google.gson.annotations.SerializedName

/**
 * Since package is a Kotlin keyword, the SerializedName annotation keeps that key under another
 * property name. Every property is a mutable String, so values such as weight or price arrive
 * unparsed and callers must convert and null-check them.
 */
data class SalesGoodItemParams(
    var id: String? = null,
    var product_id : String? = null,
    var agent_sell_id: String? = null,
    var batch_number: String? = null,
    var is_fixed: String? = null,
    var fixed_weight: String? = null,
    var is_batch_sell: String? = null,
    var is_sell: String? = null,
    @SerializedName("package")
    var packageValue: String? = null,
    var weight: String? = null,
    var tare: String? = null,
    var price: String? = null,
    var amount: String? = null,
    var custom_commission: String? = null,
    var custom_commission_unit: String? = null,
    var sell_commission: String? = null,
    var settle_price: String? = null,
    var unit_id: String? = null,
    var product_level_id: String? = null,
    var board_id: String? = null
)
