/*
 * Mutable set of nullable String parameters for a scan payment; amounts stay text and nothing here
 * checks them.
 */
package cn.solsarex.android.saas.sales_only.entity

data class ScanPayParams(
    var sell_id: String? = null,
    var receipt_id: String? = null,
    var deal_id: String? = null,
    var pay_type: String? = null,
    var total_amount: String? = null,
    var pay_method: String? = null,
    var auth_code: String? = null,
    var total_service_amount: String? = null,
)
