/*
 * Holder pairing a debit note id with its pay amount, both strings.
 */
package cn.solsarex.android.saas.sales_only.entity

class MultiDebitNote {

    /**
     * pay_amount : 0.010
     * id : 1
     */

    var pay_amount: String? = null
    var id: String? = null
}
