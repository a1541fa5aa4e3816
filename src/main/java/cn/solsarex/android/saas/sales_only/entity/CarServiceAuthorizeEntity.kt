/*
 * Holds authorization setup values as nullable strings, with related URLs grouped under url.
 * Unlike the price entities, it is not Serializable.
 */
package cn.solsarex.android.saas.sales_only.entity

class CarServiceAuthorizeEntity {
    var app_img_url: String? = null
    var app_name: String? = null
    var call_back: String? = null
    var client_id: String? = null
    /**0 正式环境
     * 1 沙箱测试环境*/
    var is_sandbox: String? = null
    var type_account: String? = null
    var url: CarServiceAuthorizeUrlEntity? = null
}
