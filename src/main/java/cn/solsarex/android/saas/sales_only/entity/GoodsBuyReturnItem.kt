/*
 * Models one purchased goods line offered for return, with money totals derived on each read from
 * string fields parsed by NumberUtils. isFixed decides whether the line is priced per package or
 * per weight. Equality and hashing use only product_id, batch_number and container_no, so the same
 * product in another batch or container counts as a different line.
 */
package cn.solsarex.android.saas.sales_only.entity

import cn.solsarex.android.common.util.NumberUtils
import cn.solsarex.android.saas.sales_only.util.UnitUtils

import com.google.gson.annotations.SerializedName

class GoodsBuyReturnItem {
    var product_id: String? = null
    var buy_product_id: String? = null
    var agent_sell_id: String? = null
    var batch_number = ""
    var commission: String? = null
    var cat_name: String? = null
    var name: String? = null
    @SerializedName("is_fixed")
    var ifFixed: String? = null
    var fixed_weight: String? = null
    @SerializedName("is_sell")
    var ifSell: String? = ""
    var price: String? = null
    @SerializedName("package")
    var packageValue: String? = null
    var weight: String? = null
    var amount: String? = null
    var max_return_weight: String? = null
    var max_return_amount: String? = null
    var max_return_package: String? = null
    var owner_name: String? = null
    var container_no = ""
    var maxWeight = 0.0
    var maxPackageValue = 0

    /**
     * True only for the exact string "1"; null or any other value means priced by weight.
     */
    val isFixed: Boolean
        get() = "1" == ifFixed

    val priceBuyWithUnit: String
        get() = UnitUtils.getPriceWithUnit(isFixed, price)

    /**
     * Commission is charged per package: packageValue "3" with commission "1.5" gives 4.5.
     */
    val totalBuyCommission: Double
        get() = NumberUtils.toInt(packageValue) * NumberUtils.toDouble(commission)

    /**
     * Example, not fixed: weight 10, price 2, package 3, commission 1.5 gives 10 × 2 + 4.5 = 24.5;
     * if fixed, 3 × 2 + 4.5 = 10.5.
     */
    val totalBuyAmount: Double
        get() = if (isFixed) {
            NumberUtils.toInt(packageValue) * NumberUtils.toDouble(price) + totalBuyCommission
        } else {
            NumberUtils.toDouble(weight) * NumberUtils.toDouble(price) + totalBuyCommission
        }

    /**
     * Either ifSell equal to "1" or an agent_sell_id that parses above zero makes the line an
     * agent line.
     */
    val isAgent: Boolean
        get() = "1" == ifSell || NumberUtils.toInt(agent_sell_id) > 0

    val weightWithUnit: String
        get() = UnitUtils.getWeightWithUnit(weight)

    val maxReturnWeightWithBuyUnit: String
        get() = UnitUtils.getWeightWithUnit(max_return_weight)

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as GoodsBuyReturnItem

        if (product_id != other.product_id) return false
        if (batch_number != other.batch_number) return false
        if (container_no != other.container_no) return false

        return true
    }

    /**
     * Uses the same three fields as equals; a null product_id hashes to 0 through Kotlin's
     * nullable hashCode.
     */
    override fun hashCode(): Int {
        var result = product_id.hashCode()
        result = 31 * result + batch_number.hashCode()
        result = 31 * result + container_no.hashCode()
        return result
    }
}
