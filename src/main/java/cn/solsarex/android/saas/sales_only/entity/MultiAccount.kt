/*
 * Holder for one account's price and service amount, all as nullable strings.
 */
package cn.solsarex.android.saas.sales_only.entity

class MultiAccount {

    /**
     * price : 0.010
     * account_id : 2
     * service_amount : 0
     */

    var price: String? = null
    var account_id: String? = null
    var service_amount: String? = null
}
