/*
 * Holds the search settings for POS payment records, and it is Serializable so it can be passed
 * along. Both the chosen IDs and names are stored, plus list indexes for the deal type and pay
 * type.
 */
package cn.solsarex.android.saas.sales_only.entity.pos

import cn.solsarex.android.common.util.DateUtils

import java.io.Serializable

/**
 *     desc   : 刷卡记录搜索参数
 */
class PosHistorySearch : Serializable {
    var no: String? = null
    var dealTypeId: String? = null
    var payTypeId: String? = null
    var dealTypeName: String? = null
    var payTypeName: String? = null
    /**
     * Both indexes start at -1, a value that no list position can take.
     */
    var dealTypeIndex = -1
    var payTypeIndex = -1
    /**
     * Both dates default to today, worked out when each new instance is made.
     */
    var beginDate: String? = DateUtils.getToday()
    var endDate: String? = DateUtils.getToday()
    var createUserName: String? = null // 操作人
    var createUserId: String? = null // 操作人
}
