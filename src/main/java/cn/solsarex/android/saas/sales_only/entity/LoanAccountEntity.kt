/*
 * Keeps account name, amount and remark as strings, so amounts are never parsed here.
 */
package cn.solsarex.android.saas.sales_only.entity

import java.io.Serializable

/**
 * An account line of an advance payment or receipt.
 */
class LoanAccountEntity : Serializable {
    var account_name: String? = null
    var amount: String? = null
    var remark: String? = null
}
