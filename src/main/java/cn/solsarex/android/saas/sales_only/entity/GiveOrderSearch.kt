/*
 * Serializable search filter for give orders, with customer, warehouse, order number and a date
 * range.
 */
package cn.solsarex.android.saas.sales_only.entity

import cn.solsarex.android.common.util.DateUtils
import cn.solsarex.android.common.util.SpUtils

import java.io.Serializable

class GiveOrderSearch :Serializable{
        var customId :String? =null
        var customName :String? =null
        var warehouseId :String? =""
        var warehouseName :String? =""
        var orderNo :String =""
        /**
         * Both dates are computed once, at construction: beginDate comes from sp_tdate through
         * DateUtils.getBeforeMonthToday, with yyyy-MM-dd as input and output format, and endDate
         * is sp_tdate itself.
         */
        var beginDate :String? = DateUtils.getBeforeMonthToday("yyyy-MM-dd", SpUtils.getString("sp_tdate"),"yyyy-MM-dd")
        var endDate :String? = SpUtils.getString("sp_tdate")
}
