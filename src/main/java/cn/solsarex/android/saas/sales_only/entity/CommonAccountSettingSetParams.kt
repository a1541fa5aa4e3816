/*
 * A request body with one state string and a list of account id strings.
 */
package cn.solsarex.android.saas.sales_only.entity

class CommonAccountSettingSetParams {
    var state: String? = null
    var account_ids: List<String>? = null
}
