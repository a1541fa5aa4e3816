/*
 * Maps the six is_can_* permission keys onto named fields through Gson; each flag is kept as the
 * raw String, or null when the key is absent.
 */
package cn.solsarex.android.saas.sales_only.entity

import com.google.gson.annotations.SerializedName

class SaleEditAuth {
    @SerializedName("is_can_package")
    var packageAuth: String? = null

    @SerializedName("is_can_tare")
    var tareAuth: String? = null

    @SerializedName("is_can_commission")
    var commissionAuth: String? = null

    @SerializedName("is_can_weight")
    var weightAuth: String? = null

    @SerializedName("is_can_price")
    var priceAuth: String? = null

    @SerializedName("is_can_amount")
    var amountAuth: String? = null
}
