/*
 * Holds an overdue-check result, with is_overdue kept as a nullable string.
 */
package cn.solsarex.android.saas.sales_only.entity

class CheckCustomerOverDueResult {
    var custom_id : String? = null
    var custom_name : String? = null
    var is_overdue : String? = null
    var shop_id : String? = null
}
