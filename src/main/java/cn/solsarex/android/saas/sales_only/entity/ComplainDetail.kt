/*
 * Adds detail-only fields to ComplainItem: deal order number, products, uploaded voucher images
 * and a list of Log entries.
 */
package cn.solsarex.android.saas.sales_only.entity

class ComplainDetail : ComplainItem() {
    var deal_order_no: String? = null
    var products: List<ComplainGood>? = null
    var voucher_list: List<UploadImageEntity>? = null
    var complain_log_list: List<Log>? = null
    class Log{
        var id: String? = null
        var content: String? = null
        var create_time: String? = null
    }

}
