/*
 * Serializable record of a bill appeal: its number, bill data, description, time and handling
 * result, all as nullable strings.
 */
package cn.solsarex.android.saas.sales_only.entity

import java.io.Serializable

class BillAppealEntity : Serializable {
    // 状态 0未处理 1已处理 2无效
    var status: String? = null
    var appeal_no: String? = null
    var bill_data: String? = null
    var bill_desc: String? = null
    var appeal_time: String? = null
    var handle_result_desc: String? = null
    var handle_result: String? = null
    var handle_time: String? = null
}
