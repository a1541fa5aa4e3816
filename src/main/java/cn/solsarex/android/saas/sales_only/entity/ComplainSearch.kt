/*
 * Holds the filter criteria for searching complaints and is Serializable. A new instance presets
 * the complainant to the stored user id and the date range to DateUtil.getFirstDayOfMonth()
 * through DateUtil.getDate().
 */
package cn.solsarex.android.saas.sales_only.entity

import cn.solsarex.android.common.util.SpUtils
import cn.solsarex.android.saas.sales_only.util.DateUtil

import java.io.Serializable

class ComplainSearch : Serializable {
    var orderNo: String? = null
    var buyOrderNo: String? = null
    var dealState: String? = null
    var dealStateName: String? = null
    /**
     * Read from SpUtils once, at construction, so the instance keeps whatever id was stored then.
     */
    var complainUserId: String? = SpUtils.getString("sp_user_id")
    var complainUserName: String? = null
    var supplierId: String? = null
    var supplierName: String? = null
    var product_id: String? = null
    var product_name: String? = null
    var batchNumberId: String? = null
    var batchNumberName: String? = null

    var beginDate: String? = null
    var endDate: String? = null

    /**
     * The init block runs after the property initializers, so these dates replace the null initial
     * values of beginDate and endDate.
     */
    init {
        beginDate = DateUtil.getFirstDayOfMonth()
        endDate = DateUtil.getDate()
    }
}
