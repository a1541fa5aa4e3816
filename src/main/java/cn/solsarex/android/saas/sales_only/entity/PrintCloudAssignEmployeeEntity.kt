/*
 * user_id defaults to an empty string rather than null; the other fields may be null.
 */
package cn.solsarex.android.saas.sales_only.entity

/**
 * An employee who may use a cloud printer; checked "1" when assigned.
 */
class PrintCloudAssignEmployeeEntity {
    var user_id: String = ""
    var name: String? = null
    var phone: String? = null
    var checked: String? = null
}
