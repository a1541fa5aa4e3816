/*
 * Groups the details of a payment transaction. amount, fee_amt, ret_amt and the other Long fields
 * start at zero, charge_type is an Int, and the rest are nullable strings. Because of the zero
 * defaults, an unset amount cannot be told apart from a real zero.
 */
package cn.solsarex.android.saas.sales_only.entity

class UpdatePayBody {
    var ref_no: String? = null

    var result_code = 0L

    var amount = 0L

    var fee_amt = 0L

    var ret_amt = 0L

    var qrcode_order: String? = null

    var term_no: String? = null

    var charge_type = 0

    var pan: String? = null

    var trans_sequence = 0L

    var trans_time: String? = null

    var sell_id: String? = null

    var pay_type: String? = null

    var input_mode = 0L
    var card_name: String? = null
    var card_org: String? = null
    var card_issuer: String? = null
    var shilded_pan: String? = null
    var account_id: String? = null
    var cust_name: String? = null
    var cust_no: String? = null
    var description: String? = null
}
