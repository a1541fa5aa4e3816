/*
 * Certification record with its id and a long link plus a short link.
 */
package cn.solsarex.android.saas.sales_only.entity.recharges

/**
 * @description: 认证信息
 */

class CertAddressBean {
    var cert_id: String? = null
    var url: String? = null // 长链接
    var short_url: String? = null // 短连接
}
