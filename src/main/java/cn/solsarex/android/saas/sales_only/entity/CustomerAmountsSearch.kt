/*
 * Holds the filter values for a customer receivables search as a Serializable object. Its shop id
 * and name are read through SpUtils each time an instance is created.
 */
package cn.solsarex.android.saas.sales_only.entity

import cn.solsarex.android.common.util.SpUtils

import java.io.Serializable

class CustomerAmountsSearch : Serializable {
    var beginDate: String? = null
    var dateRangeIndex: Int = 0
    var endDate: String? = null
    var customerTypeId: String = ""
    var customerTyeName: String = ""
    var shopId: String? = SpUtils.getString("sp_shop_id")
    var shopName: String? = SpUtils.getString("sp_shop_name")
    var minOwed: String = ""
    var maxOwed: String = ""
    var dateRangeName: String = "全部"
}
