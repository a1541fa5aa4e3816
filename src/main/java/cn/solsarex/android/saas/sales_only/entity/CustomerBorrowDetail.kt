/*
 * Holds the record's numbers, customer, date, amount and people as nullable strings. state and
 * state_text arrive side by side, so a screen can test one and show the other.
 */
package cn.solsarex.android.saas.sales_only.entity

/**
 * 借据 (cash lent to a customer), as /borrow/detail answers it; state "0" valid, any other revoked.
 */
class CustomerBorrowDetail {
    var borrow_id: String? = null
    var order_no: String? = null
    var custom_id: String? = null
    var custom_name: String? = null
    var tdate: String? = null
    var amount: String? = null
    var account_name: String? = null
    var borrow_user_name: String? = null
    var note: String? = null
    var state: String? = null
    var state_text: String? = null
    var create_user_name: String? = null
    var create_time: String? = null
}
