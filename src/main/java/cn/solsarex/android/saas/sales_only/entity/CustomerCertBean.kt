/*
 * Groups four nullable string fields of customer certification data, all unset at first.
 */
package cn.solsarex.android.saas.sales_only.entity

class CustomerCertBean {
    var seal_url: String? = null
    var key: String? = null
    var sign_id: String? = null
    var phone: String? = null
}
