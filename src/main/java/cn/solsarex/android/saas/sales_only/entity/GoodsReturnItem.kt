/*
 * Holds one product line of a sales return as Gson reads it, with numbers kept as strings and
 * flags as "1"/"0" strings. The derived getters turn those strings into booleans and into text
 * formatted through UnitUtils. getProductAmount and getCommission price the weight and count
 * entered for the return from this item's price, fixed flag, agent id and commission settings, so
 * those fields must be filled before either is called.
 */
package cn.solsarex.android.saas.sales_only.entity

import cn.solsarex.android.common.util.NumberUtils
import cn.solsarex.android.saas.sales.entity.ProductMultiUnitItemEntity
import cn.solsarex.android.saas.sales_only.util.UnitUtils

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class GoodsReturnItem : Serializable {
    var sell_id: String = ""
    var name: String = ""
    var product_id: String = ""
    var price: String = "0"
    var price_unit: String = ""
    @SerializedName("package")
    var packageValue: String = "0"
    var weight: String = "0"
    @SerializedName("is_fixed")
    var ifFixed: String = "0"
    @SerializedName("is_sell")
    var ifSell: String = "0"
    var fixed_weight: String = ""
    var amount: String = "0"
    var id: String? = null
    /**
     * An id that converts to a number above zero marks an agent sale, which switches getCommission
     * to the custom_commission_unit rules.
     */
    var agent_sell_id: String = ""
    var img_url: String? = null
    var max_return_amount: String = ""
    var max_return_sales_number: String? = null
    var max_return_package: String = ""
    var product_level_state: String? = null
    var batch_number: String = ""
    var container_no: String = ""
    var owner_name: String = ""
    var max_return_weight: String = ""
    var sell_commission: String = "0"
    var custom_commission: String = "0"
    var sales_number: String? = null
    var custom_commission_unit: String = ""
    var sell_product_id: String = ""
    @SerializedName("is_deleted")
    var isDeleted: Boolean = false
    var return_unit_list: List<ProductMultiUnitItemEntity>? = null
    var unit_name: String? = null
    var unit_id: String? = null
    var unit_level: String? = null
    var product_level: List<GoodLevelEditEntity>? = null
    var product_level_name: String? = null
    var product_level_id: String? = null
    var board_id: String? = null
    var board_number: String? = null
    var compute_price_unit_id: String? = null
    var compute_price_unit_name: String? = null
    var owner_id: String? = null
    var package_unit_name: String? = null

    // Callers use both the property and the call form; @JvmName keeps their JVM names apart.
    val weightWithUnit: String? @JvmName("weightWithUnitValue") get() = getWeightWithUnit()
    val maxReturnWeightWithUnit: String? @JvmName("maxReturnWeightWithUnitValue") get() = getMaxReturnWeightWithUnit()
    val isFixed: Boolean @JvmName("isFixedValue") get() = isFixed()
    val isAgent: Boolean @JvmName("isAgentValue") get() = isAgent()

    fun getWeightWithUnit(): String? {
        return UnitUtils.getWeightWithUnit(weight)
    }

    fun isFixed(): Boolean {
        // Only the exact string "1" counts as fixed; "0", empty or any other value means the item
        // is priced by weight.
        return "1".equals(ifFixed)
    }

    fun isSell(): Boolean {
        return "1".equals(ifSell)
    }

    fun getMaxReturnWeightWithUnit(): String? {
        return UnitUtils.getWeightWithUnit(max_return_weight)
    }

    fun isAgent(): Boolean {
        return NumberUtils.toInt(agent_sell_id) > 0
    }

    fun getPriceWithUnit(): String? {
        return UnitUtils.getPriceWithUnit(isFixed(), price)
    }

    /**
     * Fixed items are priced per count, the rest by the converted weight; for example, fixed,
     * count "3" and price "10" give 30.0.
     */
    fun getProductAmount(weight: String, count: String): Double {
        return if (!isFixed()) {
            NumberUtils.mul(UnitUtils.getWeightWithUnitInverse(weight), price)
        } else {
            NumberUtils.mul(count, price)
        }
    }

    // commission unit: "1" by weight, "2" by count, "3" percentage of the amount
    fun getCommission(weight: String, count: String): Double {
        // Non-agent items always charge count times custom_commission, whatever
        // custom_commission_unit holds.
        return if (isAgent()) {
            when (custom_commission_unit) {
                "1" -> NumberUtils.mul(weight, UnitUtils.getCustomCommissionWithUnit("1", custom_commission))
                "2" -> NumberUtils.mul(count, custom_commission)
                "3" -> if (isFixed()) {
                    // Count "2", price "50" and commission "5" give 2 × 50 × 5 × 0.01 = 5.0.
                    NumberUtils.mul(count, price, custom_commission, 0.01)
                } else {
                    NumberUtils.mul(UnitUtils.getWeightWithUnitInverse(weight), price, custom_commission, 0.01)
                }
                else -> 0.0
            }
        } else {
            NumberUtils.mul(count, custom_commission)
        }
    }
}
