/*
 * Describes one stock loss record as a list row, and getStateText maps its numeric state code to a
 * display label.
 */
package cn.solsarex.android.saas.sales_only.entity

class StockLoss {
    var create_time: String? = null
    var create_user_id: String? = null
    var create_user_name: String? = null
    var is_auto_loss: String? = null
    var loss_id: String? = null
    var order_no: String? = null
    var product_name: String? = null
    /**
     * state defaults to an empty string rather than null, so an empty value reaches the else
     * branch.
     */
    var state: String = ""
    var tdate: String? = null
    var total_amount: String? = null
    var total_package: String? = null
    var total_weight: String? = null
    var warehouse_id: String? = null
    var warehouse_name: String? = null


    /**
     * 状态（0：正常 1：报损待审核 3：草稿 6：拒绝 7：已撤销  8：撤销待审核 9：撤销已拒绝）
     */
    fun getStateText(): String {
        // Codes 2, 4 and 5 have no branch, so they and any other unlisted code show 未知.
        return when (state) {
            "0" -> "已报损"
            "1" -> "报损待审核"
            "3" -> "草稿"
            "6" -> "拒绝"
            "7" -> "撤销"
            "8" -> "撤销待审核"
            "9" -> "撤销已拒绝"
            else -> "未知"
        }
    }
}
