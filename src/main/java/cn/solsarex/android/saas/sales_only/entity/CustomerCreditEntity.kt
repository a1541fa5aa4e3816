/*
 * Serializable credit terms for a customer: limit, owed amount and payment days, all nullable
 * strings.
 */
package cn.solsarex.android.saas.sales_only.entity

import java.io.Serializable

class CustomerCreditEntity : Serializable {
    /**
     * 限额
     */
    var risk_amount: String? = null

    /**
     * 欠款金额
     */
    var owed_amount: String? = null

    /**
     * 账期（天）
     */
    var payment_days: String? = null
}
