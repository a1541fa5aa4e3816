/*
 * One goods line of a give order as nullable strings; Gson reads and writes packageValue under the
 * JSON key package, which is a Kotlin keyword.
 */
package cn.solsarex.android.saas.sales_only.entity

import com.google.gson.annotations.SerializedName

data class GiveOrderGoodsParams(@SerializedName("package") var packageValue: String? = null, var weight: String? = null,
                                var product_id: String? = null, var batch_number: String? = null,
                                var agent_sell_id: String? = null, var unit_id: String? = null, var board_id: String? = null,
                                var market_value: String? = null)
