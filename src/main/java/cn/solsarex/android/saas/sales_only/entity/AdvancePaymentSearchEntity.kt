/*
 * Serializable set of filters for searching advance payments: a date range, counterpart, operator
 * and account, plus a selected index.
 */
package cn.solsarex.android.saas.sales_only.entity

import cn.solsarex.android.common.util.DateUtils
import cn.solsarex.android.common.util.SpUtils
import java.io.Serializable

class AdvancePaymentSearchEntity : Serializable {

    /**
     * The default range is computed when the object is built, from the saved sp_tdate value. The
     * start is the first day of that month as yyyy-MM-dd, and the end is the saved value itself.
     */
    var start_date: String? = DateUtils.getMonthFirstDay(SpUtils.getString("sp_tdate"), "yyyy-MM-dd")
    var end_date: String? = SpUtils.getString("sp_tdate")
    var deal_user_id: String? = null
    var deal_user_type: String? = null
    var deal_user_name: String? = null
    var deal_user_type_name: String? = null
    var operator_id: String? = null
    var operator_name: String? = null
    var accountName: String? = null
    var accountId: String? = null


    var objectSelectIndex: Int = 0
}
