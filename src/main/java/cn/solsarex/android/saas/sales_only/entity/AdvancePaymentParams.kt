/*
 * Request parameters for saving an advance payment: shop, date, counterpart and preparer ids,
 * remark, and the receipt and pay line lists.
 */
package cn.solsarex.android.saas.sales_only.entity

class AdvancePaymentParams {

    var shop_id: String? = null
    var tdate: String? = null
    var deal_user_id: String? = null
    var deal_user_type: String? = null
    var remark: String? = null
    var prepareReceipts: List<LoanAccountEntity>? = null
    var preparePays: List<LoanAccountEntity>? = null
    var prepare_user_id: String? = null
}
