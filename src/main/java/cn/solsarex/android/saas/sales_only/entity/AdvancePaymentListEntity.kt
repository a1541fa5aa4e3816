package cn.solsarex.android.saas.sales_only.entity

import java.io.Serializable

/**
 * Serializable row for an advance payment list, with amounts, state, counterpart and usage figures
 * kept as nullable strings.
 */
class AdvancePaymentListEntity: Serializable {

    var id: String? = null
    var order_no: String? = null
    var tdate: String? = null
    var account_name: String? = null
    var amount: String? = null
    var state: String? = null
    var state_text: String? = null
    var prepare_user_name: String? = null
    var deal_user_id: String? = null
    var deal_user_type: String? = null
    var deal_user_name: String? = null
    var deal_user_type_name: String? = null
    var total_amount: String? = null
    var used_state: String? = null
    var un_used_amount: String? = null
    var is_all_used: String? = null

    /**
     * A non-null selection flag that starts false. Unlike the string fields, it has a value even
     * when nothing sets it.
     */
    var isChecked: Boolean = false

    
}
