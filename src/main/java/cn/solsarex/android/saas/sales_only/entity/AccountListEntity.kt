/*
 * Extends the Account list payload with a total_amount string.
 */
package cn.solsarex.android.saas.sales_only.entity

class AccountListEntity : ListData<Account>() {

    var total_amount : String? = null
}
