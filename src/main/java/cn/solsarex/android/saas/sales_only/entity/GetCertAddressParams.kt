/*
 * Nullable request fields for a certificate address call, all left null until the caller fills
 * them.
 */
package cn.solsarex.android.saas.sales_only.entity

class GetCertAddressParams {

    /**
     * custom_id : 4100
     * auth_type : 1
     * redirect_url
     * user_type : 1
     * cert_type : 1
     */

    var custom_id: String? = null
    var auth_type: String? = null
    var redirect_url: String? = null
    var user_type: String? = null
    var cert_type: String? = null
}
