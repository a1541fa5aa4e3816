/*
 * Holds the return list filters, with each picked value kept as both id and display name.
 * returnStateIndex starts at 0, and min and max are free strings.
 */
package cn.solsarex.android.saas.sales_only.entity.returnx

import cn.solsarex.android.common.util.DateUtils
import cn.solsarex.android.common.util.SpUtils

import java.io.Serializable

/**
 * Filters of the sales return list. As in the other order searches, the dates start as the month
 * up to the business date; returnStateIndex is the chosen refund state in the picker (0 = all).
 */
class ReturnSearch : Serializable {
    var orderNo: String? = null
    var warehouseId: String? = null
    var warehouseName: String? = null
    var customerId: String? = null
    var customerName: String? = null
    var accountId: String? = null
    var accountName: String? = null
    var returnState: String? = null
    var returnStateName: String? = null
    var returnStateIndex: Int = 0
    var min: String? = null
    var max: String? = null
    /**
     * Both dates are read from sp_tdate when the search object is built, so a later change of the
     * stored date reaches only searches created after it.
     */
    var beginDate: String? = DateUtils.getBeforeMonthToday("yyyy-MM-dd", SpUtils.getString("sp_tdate"), "yyyy-MM-dd")
    var endDate: String? = SpUtils.getString("sp_tdate")
}
