/*
 * Carries the full detail of one stock loss order: its header fields, product lines, images and
 * allowed actions. The state code drives two derived properties, stateText for the label and
 * stateColor for a hex colour string. Both are recomputed on each read from the same set of codes.
 */
package cn.solsarex.android.saas.sales_only.entity

class StockLossDetail {
    var address: String? = null
    var applicant_id: String? = null
    var applicant_user_name: String? = null
    var charge_user_name: String? = null
    var create_time: String? = null
    var create_user_id: String? = null
    var create_user_name: String? = null
    var loss_id: String? = null
    var note: String? = null
    var actions: List<String>? = null
    /**
     * Defaults to an empty list, so a response that omits images still leaves an iterable value.
     */
    var images: ArrayList<UploadImageEntity> = ArrayList()
    var order_no: String? = null
    /**
     * Defaults to an empty list for the same reason as images.
     */
    var products: List<GoodsItem> = ArrayList()
    var state: String? = null//状态（0：正常 1：报损待审核 3：草稿 6：拒绝 7：已撤销  8：撤销待审核 9：撤销已拒绝）

    var shop_name: String? = null
    var tdate: String? = null
    var tel: String? = null
    var total_amount: String? = null
    var total_package: String? = null
    var total_weight: String? = null
    var warehouse_id: String? = null
    var warehouse_name: String? = null

    /**
     * 状态（0：正常 1：报损待审核 3：草稿 6：拒绝 7：已撤销  8：撤销待审核 9：撤销已拒绝）
     */
    val stateText: String get() {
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

    /**
     * Returns a #rrggbb string; 1 and 8 share one colour, and 6 and 9 share another. Null or
     * unlisted codes reuse the draft colour #979ea9.
     */
    val stateColor: String get() {
        return when (state) {
            "0" -> "#26ceb4"
            "1" -> "#5fc5f0"
            "3" -> "#979ea9"
            "6" -> "#f05e5e"
            "7" -> "#ff4f01"
            "8" -> "#5fc5f0"
            "9" -> "#f05e5e"
            else -> "#979ea9"
        }
    }
}
