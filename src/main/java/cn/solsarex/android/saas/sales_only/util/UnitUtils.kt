package cn.solsarex.android.saas.sales_only.util

import android.text.TextUtils
import cn.solsarex.android.common.util.NumberUtils
import cn.solsarex.android.common.util.SpUtils
import cn.solsarex.android.common.util.StringUtils
import cn.solsarex.android.saas.sales_only.entity.ShopSetEntity
import cn.solsarex.android.saas.sales_only.kotlin_ext.formatMoneyText

object UnitUtils {

    fun getWeightWithUnit(value: String?): String {
        if (StringUtils.isNotBlank(value)) {
            val weight = NumberUtils.toDouble(value)
            val openKg = SystemSettingsUtils.isOpenKg()
            // With kg off the weight is doubled, so "10" becomes 20 through NumberUtils.mul; with
            // kg on the parsed value is returned unchanged.
            val result = if (openKg) weight else NumberUtils.mul(value, "2")
            return NumberUtils.toString(result)
        }
        return ""
    }

    fun getWeightBuyWithUnit(value: String?): String {
        if (StringUtils.isNotBlank(value)) {
            val weight = NumberUtils.toDouble(value)
            // This is the same conversion as getWeightWithUnit, but it follows the buying-side
            // setting, so sales and purchase weights can use different units.
            val openKg = SystemSettingsUtils.isOpenBuyKg()
            val result = if (openKg) weight else NumberUtils.mul(value, "2")
            return NumberUtils.toString(result)
        }
        return ""
    }

    fun getWeightWithUnitInverse(value: String?): String {
        if (StringUtils.isNotBlank(value)) {
            val weight = NumberUtils.toDouble(value)
            val openKg = SystemSettingsUtils.isOpenKg()
            // This reverses getWeightWithUnit: with kg off "20" becomes 10.
            val result = if (openKg) weight else NumberUtils.div(value, "2")
            return NumberUtils.toString(result)
        }
        return ""
    }

    fun getPriceWithUnit(value: String?): String {
        return getPriceWithUnit(false, value)
    }

    fun getPriceWithUnit(isFixed: Boolean, value: String?): String {
        if (StringUtils.isNotBlank(value)) {
            // Fixed-mode values skip conversion and are returned as given; a non-blank value is
            // never null here, so the elvis only satisfies the type.
            if (isFixed){
                return value?:""
            }

            val price = NumberUtils.toDouble(value)
            val openKg = SystemSettingsUtils.isOpenKg()
            // Prices move opposite to weights: with kg off "10" becomes 5, so weight times price
            // stays the same after both conversions.
            val result = if (openKg) price else NumberUtils.div(value, "2")
            return NumberUtils.toString(result)
        }
        return ""
    }

    fun getPriceBuyWithUnit(isFixed: Boolean, value: String?): String {
        if (StringUtils.isNotBlank(value)) {
            if (isFixed) {
                return value ?: ""
            }

            val price = NumberUtils.toDouble(value)
            val openKg = SystemSettingsUtils.isOpenBuyKg()
            val result = if (openKg) price else NumberUtils.div(value, "2")
            return NumberUtils.toString(result)
        }
        return ""
    }

    /**
     * 获取对应计价模式下的价格
     * @param isFixed:是否是固定两个字段
     */
    fun getPriceWithUnitInverse(isFixed: Boolean, value: String?): String {
        if (StringUtils.isNotBlank(value)) {
            if (isFixed){
                return value ?: ""
            }
            val price = NumberUtils.toDouble(value)
            val openKg = SystemSettingsUtils.isOpenKg()
            // This reverses getPriceWithUnit: with kg off "5" becomes 10.
            val result = if (openKg) price else NumberUtils.mul(value, "2")
            return NumberUtils.toString(result)
        }
        return ""
    }

    fun getCustomCommissionWithUnit(tag: String, value: String): String {
        if (!TextUtils.isEmpty(value)){
            // Only tag "1" is halved when kg is off, so "6" becomes 3. Empty input yields "0",
            // where the other conversions yield an empty string.
            return if (tag == "1" && !SystemSettingsUtils.isOpenKg()) {
                // 斤
                NumberUtils.toString(NumberUtils.div(value, "2"))
            } else {
                value
            }
        } else {
            return "0"
        }
    }

    /**
     * 获取小计金额
     */
    fun getSubTotalAmount(roundingType: String?, roundingMethod: String?, precision: String?, subtotalAmount: Double): Double {
        // If any code is empty, the amount is rounded as type "1", method "0", precision "0",
        // which means two places with mode 4.
        return if (!TextUtils.isEmpty(roundingType) && !TextUtils.isEmpty(roundingMethod) && !TextUtils.isEmpty(precision)) {
            // Only type "2" rounds subtotals, and any other type returns the amount unrounded.
            // Method "1" maps to 0, "2" maps to 1, and "0" or an unknown method maps to 4.
            if ("2" == roundingType) {
                when (roundingMethod) {
                    "0" -> NumberUtil.toDouble(subtotalAmount, getRoundingPrecision(precision), 4)
                    "1" -> NumberUtil.toDouble(subtotalAmount, getRoundingPrecision(precision), 0)
                    "2" -> NumberUtil.toDouble(subtotalAmount, getRoundingPrecision(precision), 1)
                    else -> NumberUtil.toDouble(subtotalAmount, getRoundingPrecision(precision), 4)
                }
            } else {
                subtotalAmount
            }
        } else {
            // 默认两位、四舍五入
          getOrderTotalAmount("1", "0", "0", subtotalAmount)
        }
    }

    /**
     * 获取总价
     */
    fun getOrderTotalAmount(roundingType: String?, roundingMethod: String?, precision: String?, totalAmount: Double): Double {
        var totalAmount = totalAmount
        // Only type "1" rounds the total. The fallback for empty codes recurses once with
        // non-empty codes, so it cannot loop.
        return if (!TextUtils.isEmpty(roundingType) && !TextUtils.isEmpty(roundingMethod) && !TextUtils.isEmpty(precision)) {
            when (roundingType) {
                "1" ->
                    when (roundingMethod) {
                        "0" -> NumberUtil.toDouble(totalAmount, getRoundingPrecision(precision), 4)
                        "1" -> {
                            if (getRoundingPrecision(precision) == 1 || getRoundingPrecision(precision) == 2) {
                                totalAmount = NumberUtils.toDouble(totalAmount, 3)
                            }
                            NumberUtil.toDouble(totalAmount, getRoundingPrecision(precision), 0)
                        }
                        "2" -> NumberUtil.toDouble(totalAmount, getRoundingPrecision(precision), 1)
                        else -> NumberUtil.toDouble(totalAmount, getRoundingPrecision(precision), 4)
                    }
                else -> totalAmount
            }
        } else {
          getOrderTotalAmount("1","0", "0", totalAmount)
        }
    }

    private fun getRoundingPrecision(precision: String?): Int {
        // An unknown or null code keeps 0 places, the same as code "2"; "0" gives 2 places and "1"
        // gives 1.
        var precisionValue = 0
        when (precision) {
            "0" // 分
            -> precisionValue = 2
            "1" // 角
            -> precisionValue = 1
            "2" // 元
            -> precisionValue = 0
        }
        return precisionValue
    }

    /**
     * 获取销售费用
     */
    fun getSaleFeeTotalAmount( amount: Double): Double {

        // Settings are read from shared preferences on every call; a missing entry leaves fee_type
        // null, which takes the default branch.
        val shopSetEntity = SpUtils.get("sp_shop_settings", ShopSetEntity::class.java)

        // Fees always round to 2 places and only the mode varies: "1" and unknown types use 4, "2"
        // uses 0 and "3" uses 1.
        return when (shopSetEntity?.fee_type) {
            "1" -> NumberUtil.toDouble(amount, 2, 4)
            "2" -> NumberUtil.toDouble(amount, 2, 0)
            "3" -> NumberUtil.toDouble(amount, 2, 1)
            else -> NumberUtil.toDouble(amount, 2, 4)
        }
    }

    /**
     * 获取明细税额
     */
    fun getTaxAmount(amount: Double): Double {

        val roundingMethod: String? = SystemSettingsUtils.getTaxRoundingMethod()
        val precision: String? = SystemSettingsUtils.getTaxPrecision()

        return when (roundingMethod) {
            "0" -> NumberUtil.toDouble(amount, getRoundingPrecision(precision), 4)
            "1" -> NumberUtil.toDouble(amount, getRoundingPrecision(precision), 0)
            "2" -> NumberUtil.toDouble(amount, getRoundingPrecision(precision), 1)
            else -> NumberUtil.toDouble(amount, getRoundingPrecision(precision), 4)
        }
    }

    /**
     * 获取固定模式下使用的包装单位或 件 的文本
     */
    fun getFixedUnitSting(ifFixed: String?, packageUnitName: String?): String {
        // `or` evaluates both checks. The package unit name is returned only when it is non-null
        // and the mode is fixed or calibration, and an empty name is passed through.
        return if ((TransformUtil.isFixed(ifFixed) or TransformUtil.isCalibration(ifFixed)) && packageUnitName != null) {
            packageUnitName
        } else {
            "件"
        }
    }

    /**
     * 格式化显示金额
     * @param amount 金额
     */
    fun formatMoneyText(amount: String): CharSequence {
        // Every caller of this overload gets the same arguments: false, 0.7f, false.
        return formatMoneyText(amount, false, 0.7f, false)
    }
}
