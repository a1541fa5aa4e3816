/*
 * Turns the stored system configuration into typed answers for sales screens. Each helper re-reads
 * the config from shared preferences and compares one string field to a code, so nothing is cached
 * and a saved change shows on the next call. When no config is stored, the boolean helpers return
 * false and the string helpers return null. The rounding and precision getters are the exception
 * and fall back to defaults.
 */
package cn.solsarex.android.saas.sales_only.util

import cn.solsarex.android.common.util.SpUtils
import cn.solsarex.android.saas.sales_only.entity.SystemConfig

object SystemSettingsUtils {

    private const val SP_SYSTEM_CONFIG = "system_settings"

    @JvmStatic
    fun getConfig(): SystemConfig? {
        return SpUtils.get(SP_SYSTEM_CONFIG, SystemConfig::class.java)
    }

    @JvmStatic
    fun isRoundTypeBill(): Boolean = getRoundingType() == "1"

    @JvmStatic
    fun isRoundTypeDetail(): Boolean = getRoundingType() == "2"

    @JvmStatic
    fun getRoundingType(): String? = if (!android.text.TextUtils.isEmpty(getConfig()?.rounding_type)) {
            getConfig()?.rounding_type
        } else {
            "1"
        }


    @JvmStatic
    fun getRoundingMethod(): String? = if (!android.text.TextUtils.isEmpty(getConfig()?.rounding_method)) {
            getConfig()?.rounding_method
        } else {
            "0"
        }


    @JvmStatic
    fun getPrecision(): String? = if (!android.text.TextUtils.isEmpty(getConfig()?.precision)) {
            getConfig()?.precision
        } else {
            "0"
        }


    @JvmStatic
    fun getRoundingPrecision(): Int {
            // Maps the stored precision code to a decimal scale: "0" gives 2 places, "1" gives 1,
            // and "2" or any other value gives 0. A null precision also gives 0.
            val precision = getConfig()?.precision
            val scale: Int
            if (precision != null) {
                when (precision) {
                    "0" -> scale = 2
                    "1" -> scale = 1
                    "2" -> scale = 0
                    else -> scale = 0
                }
            } else {
                scale = 0
            }
            return scale
        }

    @JvmStatic
    fun isOpenTare(): Boolean = getConfig()?.sell_tare == "1"

    @JvmStatic
    fun isOpenPlasticBox(): Boolean = getConfig()?.sell_metarial == "1"//塑料箱

    @JvmStatic
    fun isOpenCommission(): Boolean = getConfig()?.commission == "1"


    /**
     * Code "0" means kilograms. With no config this is false, so the sell unit defaults to 斤.
     */
    @JvmStatic
    fun isOpenKg(): Boolean = getConfig()?.sell_weight_unit == "0"

    @JvmStatic
    fun isOpenBuyKg(): Boolean = getConfig()?.buy_weight_unit == "0"

    @JvmStatic
    fun isOpenSettlePrice(): Boolean = getConfig()?.is_settle_price == "1"

    @JvmStatic
    fun getWeightUnit(): String = if (isOpenKg()) "公斤" else "斤"

    /**
     * Returns 1 for the kilogram setting and 2 otherwise, following isOpenKg.
     */
    @JvmStatic
    fun getWeightUnitType(): Int = if (isOpenKg()) 1 else 2

    @JvmStatic
    fun getWeightBuyUnit(): String = if (isOpenBuyKg()) "公斤" else "斤"

    @JvmStatic
    fun isOpenBuyPlasticBox(): Boolean = getConfig()?.buy_metarial == "1"

    /**
     * Unlike most flags here, product levels are on when product_level_state is "0", so with no
     * config they are off.
     */
    @JvmStatic
    fun isOpenProductLevel(): Boolean = getConfig()?.product_level_state == "0"


    @JvmStatic
    fun isStockBatchMerge(): Boolean = getConfig()?.stock_batch_merge == "1"

    @JvmStatic
    fun isOpenBoard(): Boolean = getConfig()?.is_open_board == "1"

    @JvmStatic
    fun isOnlinePay(): Boolean = getConfig()?.is_online_pay == "1"

    @JvmStatic
    fun getSellTemplateId(): String? = getConfig()?.sell_template_id

    @JvmStatic
    fun isSellReturnAutoLoss(): Boolean = getConfig()?.sell_return_auto_loss == "1"

    @JvmStatic
    fun isOpenTax(): Boolean = getConfig()?.is_open_tax == "1"

    @JvmStatic
    fun getTaxRoundingMethod(): String? = getConfig()?.tax_rounding_method

    @JvmStatic
    fun getTaxPrecision(): String? = getConfig()?.tax_precision

    @JvmStatic
    fun isOpenCustomShopAutoAssignment(): Boolean = getConfig()?.custom_shop_auto_assignment == "1"

    @JvmStatic
    fun isOpenFixedWeight(): Boolean = "1" == getConfig()?.is_open_fixed_weight

    @JvmStatic
    fun isAgentProductAutoWeight(): Boolean = getConfig()?.is_agent_product_auto_weight == "1"

    // Some Kotlin callers read these five as properties; the JVM names keep them apart from the
    // functions above.
    @get:JvmName("weightUnitValue") val weightUnit: String get() = getWeightUnit()
    /**
     * Each property just calls its function, so it re-reads the config on every access.
     */
    @get:JvmName("isOpenKgValue") val isOpenKg: Boolean get() = isOpenKg()
    @get:JvmName("sellTemplateIdValue") val sellTemplateId: String? get() = getSellTemplateId()
    @get:JvmName("isOpenBoardValue") val isOpenBoard: Boolean get() = isOpenBoard()
    @get:JvmName("isOpenFixedWeightValue") val isOpenFixedWeight: Boolean get() = isOpenFixedWeight()
}
