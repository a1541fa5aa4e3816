/*
 * Holds every filter as a nullable string, null until set. Some ids are kept beside their display
 * names (shopId/shopName, accountId/accountName), so the chosen label can be shown again. orderNo
 * and order_no are separate fields, and setting one leaves the other untouched. Serializable lets
 * the object pass between screens.
 */
package cn.solsarex.android.saas.sales_only.entity

import java.io.Serializable

/**
 * Filters of a customer's statement and owed documents.
 */
class CustomerDocSearch : Serializable {
    var custom_id: String? = null
    var beginDate: String? = null
    var endDate: String? = null
    var orderNo: String? = null
    var order_no: String? = null
    var word: String? = null
    var shopId: String? = null
    var shopName: String? = null
    var accountId: String? = null
    var accountName: String? = null
    var accountsTypeId: String? = null
    var stateId: String? = null
    var pay_state_id: String? = null
    var employeeId: String? = null
    var sell_user_id: String? = null
    var create_user_id: String? = null
    var deal_type_id: String? = null
    var relatedCustomerId: String? = null
}
