/*
 * Groups the authorization endpoint URLs that CarServiceAuthorizeEntity.url refers to, each stored
 * as a nullable string.
 */
package cn.solsarex.android.saas.sales_only.entity

class CarServiceAuthorizeUrlEntity {
    /**签约*/
    var add_url: String? = null
    var get_captcha_url: String? = null
    /**获取授权的code，与client_id配合使用获取access_token*/
    var get_code_url: String? = null
}
