/*
 * Carries one account payment line as nullable strings, and Serializable allows Java serialization
 * of instances.
 */
package cn.solsarex.android.saas.sales_only.entity

import java.io.Serializable

class AccountLogDetailItem : Serializable {
    var account_id: String? = null
    var account_name: String? = null
    var amount: String? = null
    var payment_type: String? = null
    var payment_type_name: String? = null
}
