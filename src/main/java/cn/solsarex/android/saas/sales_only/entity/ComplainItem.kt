/*
 * Holds one complaint: order, date, state and dealing state with display names, buyer,
 * complainant, creator, supplier and note. It is open so ComplainDetail can extend it.
 */
package cn.solsarex.android.saas.sales_only.entity

/**
 * 投诉类
 */
open class ComplainItem {
    var complain_id: String? = null
    var order_no: String? = null
    var tdate: String? = null
    var state: String? = null
    var state_name: String? = null
    var deal_state: String? = null
    var deal_state_name: String? = null
    var buy_user_id: String? = null
    var buy_user_name: String? = null
    var complain_user_id: String? = null
    var complain_user_name: String? = null
    var create_user_name: String? = null
    var supplier_id: String? = null
    var supplier_name: String? = null
    var note: String? = null
    /**
     * A single String here, while ComplainDetail adds the structured products list.
     */
    var product_list: String? = null

}
