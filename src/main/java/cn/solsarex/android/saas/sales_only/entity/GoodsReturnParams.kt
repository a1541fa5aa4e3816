/*
 * Carries one return line as strings: the product and where it came from (sell line, agent sale,
 * batch, board), its unit and level, and package, weight, price and amount.
 */
package cn.solsarex.android.saas.sales_only.entity

import com.google.gson.annotations.SerializedName

/**
 * A product line of an edited sales return.
 */
class GoodsReturnParams {
    var id: String? = null
    var product_id: String? = null
    var sell_product_id: String? = null
    var agent_sell_id: String? = null
    var batch_number: String? = null
    var board_id: String? = null
    var unit_id: String? = null
    var unit_level: String? = null
    /**
     * package is a Kotlin keyword, so the JSON key package is mapped to packageValue.
     */
    @SerializedName("package")
    var packageValue: String? = null
    var weight: String? = null
    var price: String? = null
    var amount: String? = null
    @SerializedName("is_fixed")
    var ifFixed: String? = null

    /**
     * Sets ifFixed, which Gson writes under the key is_fixed.
     */
    fun set_fixed(isFixed: String?) {
        ifFixed = isFixed
    }
}
