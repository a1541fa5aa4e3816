/*
 * Holds pay state, pay type and a date range, all optional strings.
 */
package cn.solsarex.android.saas.sales_only.entity

import java.io.Serializable

class RechargeRecordFilterParams : Serializable {
    var pay_state: String? = null
    var pay_type: String? = null
    var startDate: String? = null
    var endDate: String? = null
}
