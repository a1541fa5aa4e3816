/*
 * Mutable scan-payment record whose fields are all nullable Strings and stay null until set.
 */
package cn.solsarex.android.saas.sales_only.entity

data class ScanPayEntity(
    var pay_id: String? = null,
    var pay_type: String? = null,
    var pay_method: String? = null,
    var total_amount: String? = null,
    var code_url: String? = null,
    var pay_statue: String? = null
)
