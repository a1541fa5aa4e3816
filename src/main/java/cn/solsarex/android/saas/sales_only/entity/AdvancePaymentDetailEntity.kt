/*
 * Serializable holder for one advance payment's detail. Its header fields are nullable strings,
 * and two lists of LoanAccountEntity hold the receipt lines and the pay lines. Being Serializable
 * lets it be passed whole between components.
 */
package cn.solsarex.android.saas.sales_only.entity

import java.io.Serializable

class AdvancePaymentDetailEntity : Serializable {

    var preparePayId: String? = null
    var prepareReceiptId: String? = null
    var receipt_id: String? = null
    var order_no: String? = null
    var tdate: String? = null
    var total_amount: String? = null
    var state: String? = null
    var state_text: String? = null
    var prepare_user_id: String? = null
    var prepare_user_name: String? = null
    var deal_user_id: String? = null
    var deal_user_type: String? = null
    var deal_user_name: String? = null
    var deal_user_type_name: String? = null
    var receipt_order_no: String? = null
    var remark: String? = null

    /**
     * Only the receipt list is typed as MutableList, so lines can be added or removed in place;
     * preparePays is exposed as a read-only List.
     */
    var prepareReceipts: MutableList<LoanAccountEntity>? = null
    var preparePays: List<LoanAccountEntity>? = null

}
