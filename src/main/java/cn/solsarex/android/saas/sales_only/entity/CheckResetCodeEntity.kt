/*
 * Holds one nullable token string, which is null until assigned.
 */
package cn.solsarex.android.saas.sales_only.entity

class CheckResetCodeEntity {
    var token: String? = null
}
