/*
 * Gson fills these nullable strings from the stock answer. Only custom_CommissionWithUnit computes
 * anything: on every read it passes the unit and the commission to UnitUtils, with null turned
 * into an empty string, so nothing is cached and a changed field shows at once.
 */
package cn.solsarex.android.saas.sales_only.entity

import cn.solsarex.android.saas.sales_only.util.UnitUtils
import com.google.gson.annotations.SerializedName

/**
 * Stock and commission of one product in a warehouse (own batch or an owner's agent goods), read
 * when a product keyboard opens: the stock left, the last sale price, the basket it goes in and
 * the agent commission in the unit the request asked for.
 */
class GoodCommission {
    /**
     * package is a Kotlin keyword, so the JSON key package is mapped into package_.
     */
    @SerializedName("package")
    var package_: String? = null
    var weight: String? = null
    var first_number: String? = null
    var second_number: String? = null
    var multi_unit_name: String? = null
    var product_history_price: String? = null
    var metarial_info: CommonPlasticBasketEntity? = null
    var custom_commission: String? = null
    var custom_commission_unit: String? = null

    /**
     * The commission as the keyboard shows it: a per-weight commission (unit "1") is turned into
     * the shown weight unit, others are shown as sent.
     */
    val custom_CommissionWithUnit: String
        get() = UnitUtils.getCustomCommissionWithUnit(custom_commission_unit ?: "", custom_commission ?: "")
}
