/*
 * Plain holders for payment fields: an outer deal and payment record, and a nested result record.
 */
package cn.solsarex.android.saas.sales_only.entity

class PayInfo {
    var deal_id: Int = 0
    var pay_type: Int = 0
    var pay_status: String = ""
    var pay_id: String = ""

    class PayData {
        var result_code: String = ""
        var result_msg: String = ""
        var order_type: String = ""
        var total_amount: String = ""
    }
}
