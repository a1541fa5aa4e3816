/*
 * Serializable summary row linking a user, a shop and a customer to counts, totals, cost and
 * profit figures, every one held as a nullable string.
 */
package cn.solsarex.android.saas.sales_only.entity

import java.io.Serializable

class PerformanceDetailSummaryEntity : Serializable {
    var user_id: String? = null
    var user_name: String? = null
    var shop_id: String? = null
    var shop_name: String? = null
    var custom_id: String? = null
    var custom_name: String? = null
    var phone: String? = null
    /***产地列表 产地_数量:重量:金额*/
    var native: String? = null
    /***进货次数*/
    var sell_count: String? = null
    /***采购量 数量:重量:金额*/
    var sell_num_text: String? = null
    /**
     * Held as strings like the rest, so callers must parse these before doing any arithmetic.
     */
    var total_weight: String? = null
    var total_package: String? = null
    var total_amount: String? = null
    /***毛利*/
    var margin_profit: String? = null
    /***毛利率*/
    var margin_profit_rate: String? = null
    /***总毛利*/
    var total_profit: String? = null
    /***进货成本价*/
    var cost: String? = null
    /***卖出平均进货价*/
    var avg_cost: String? = null
}
