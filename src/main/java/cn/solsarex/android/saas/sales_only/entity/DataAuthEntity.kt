/*
 * Four price figures kept together as nullable strings, and none of them is computed here.
 */
package cn.solsarex.android.saas.sales_only.entity

class DataAuthEntity {
    var price: String? = null //售价
    var diff_price: String? = null //差额
    var cost_price: String? = null //成本价
    var adjust_price: String? = null //调价金额
}
