/*
 * Keeps the stock loss search filters, and its Serializable type lets the object be serialized as
 * a whole.
 */
package cn.solsarex.android.saas.sales_only.entity

import cn.solsarex.android.common.util.DateUtils
import cn.solsarex.android.common.util.SpUtils

import java.io.Serializable

/**
 * 用于贮存搜索条件
 */
class StockLossSearch : Serializable {
    /**
     * Computed by DateUtils from the stored sp_tdate in yyyy-MM-dd format, once per instance.
     */
    var beginDate: String? = DateUtils.getBeforeMonthToday(
        "yyyy-MM-dd",
        SpUtils.getString("sp_tdate"),
        "yyyy-MM-dd"
    )
    /**
     * Set from the same stored sp_tdate value.
     */
    var endDate: String? = SpUtils.getString("sp_tdate")

    var orderNo = ""

    var warehouseName: String? = null
    var warehouseId: String? = null
}
