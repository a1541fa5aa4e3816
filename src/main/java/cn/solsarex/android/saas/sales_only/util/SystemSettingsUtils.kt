package cn.solsarex.android.saas.sales_only.util

import cn.solsarex.android.common.util.SpUtils
import cn.solsarex.android.saas.sales_only.entity.SystemConfig

object SystemSettingsUtils {

    private const val SP_SYSTEM_CONFIG = "system_settings"

    @JvmStatic
    fun getConfig(): SystemConfig? {
        return SpUtils.get(SP_SYSTEM_CONFIG, SystemConfig::class.java)
    }

    val isRoundTypeBill: Boolean
        get() = roundingType == "1"

    val isRoundTypeDetail: Boolean
        get() = roundingType == "2"

    /**
     * A missing or empty rounding_type falls back to "1", so isRoundTypeBill is true by default.
     */
    val roundingType: String?
        get() = if (!android.text.TextUtils.isEmpty(getConfig()?.rounding_type)) {
            getConfig()?.rounding_type
        } else {
            "1"
        }


    /**
     * A missing or empty rounding_method falls back to "0".
     */
    val roundingMethod: String?
        get() = if (!android.text.TextUtils.isEmpty(getConfig()?.rounding_method)) {
            getConfig()?.rounding_method
        } else {
            "0"
        }


    /**
     * A missing or empty precision is reported as "0".
     */
    val precision: String?
        get() = if (!android.text.TextUtils.isEmpty(getConfig()?.precision)) {
            getConfig()?.precision
        } else {
            "0"
        }


    /**
     * Maps precision to a decimal scale: "0" gives 2, "1" gives 1, and "2" or any other value
     * gives 0. A null precision also gives 0.
     */
    val roundingPrecision: Int
        get() {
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

    val isOpenTare: Boolean
        get() = getConfig()?.sell_tare == "1"

    val isOpenPlasticBox: Boolean
        get() = getConfig()?.sell_metarial == "1"//塑料箱

    val isOpenCommission: Boolean
        get() = getConfig()?.commission == "1"


    /**
     * "0" selects 公斤. Any other value, or no config at all, gives 斤.
     */
    val isOpenKg: Boolean
        get() = getConfig()?.sell_weight_unit == "0"

    val isOpenBuyKg: Boolean
        get() = getConfig()?.buy_weight_unit == "0"

    val isOpenSettlePrice: Boolean
        get() = getConfig()?.is_settle_price == "1"

    val weightUnit: String
        get() = if (isOpenKg) "公斤" else "斤"

    /**
     * Returns 1 for 公斤 and 2 for 斤, following isOpenKg.
     */
    val weightUnitType: Int
        get() = if (isOpenKg) 1 else 2

    val weightBuyUnit: String
        get() = if (isOpenBuyKg) "公斤" else "斤"

    val isOpenBuyPlasticBox: Boolean
        get() = getConfig()?.buy_metarial == "1"

    /**
     * Unlike most flags here, this one is on when the value is "0".
     */
    val isOpenProductLevel: Boolean
        get() = getConfig()?.product_level_state == "0"


    val isStockBatchMerge: Boolean
        get() = getConfig()?.stock_batch_merge == "1"

    @JvmStatic
    val isOpenBoard: Boolean
        get() = getConfig()?.is_open_board == "1"

    @JvmStatic
    val isOnlinePay: Boolean
        get() = getConfig()?.is_online_pay == "1"

    @JvmStatic
    val sellTemplateId: String?
        get() = getConfig()?.sell_template_id

    @JvmStatic
    val isSellReturnAutoLoss: Boolean
        get() = getConfig()?.sell_return_auto_loss == "1"

    @JvmStatic
    val isOpenTax: Boolean
        get() = getConfig()?.is_open_tax == "1"

    @JvmStatic
    val taxRoundingMethod: String?
        get() = getConfig()?.tax_rounding_method

    @JvmStatic
    val taxPrecision: String?
        get() = getConfig()?.tax_precision

    @JvmStatic
    val isOpenCustomShopAutoAssignment: Boolean
        get() = getConfig()?.custom_shop_auto_assignment == "1"

    /**
     * The constant is written first, so a null config simply yields false.
     */
    @JvmStatic
    val isOpenFixedWeight: Boolean
        get() = "1" == getConfig()?.is_open_fixed_weight

    @JvmStatic
    val isAgentProductAutoWeight: Boolean
        get() = getConfig()?.is_agent_product_auto_weight == "1"

}
