/*
 * Carries the click count for each share kind as a string, plus an optional list of per-item
 * detail records.
 */
package cn.solsarex.android.saas.sales_only.entity

class ShareStatistics {
    /**
     * 销售分享点击次数
     */
    var sell_num: String? = null

    /**
     * 进货分享点击次数
     */
    var buy_num: String? = null

    /**
     * 库存推广分享点击次数
     */
    var stock_num: String? = null

    /**
     * 应用扩展分享点击次数
     */
    var use_num: String? = null
    var detail_list: List<ShareStatisticsDetails>? = null
}
