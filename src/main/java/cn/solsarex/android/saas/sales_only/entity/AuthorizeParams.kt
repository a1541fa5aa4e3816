package cn.solsarex.android.saas.sales_only.entity

class AuthorizeParams {

    /**
     * response_type=code
     * &client_id=shop 中心申请的 phpId
     * &redirect_uri=回调地址
     * &auth_code=xxxxx
     * &captcha_code=xxxxx
     * is_create_user=1 用户注册
     */

    var response_type: String? = null
    var client_id: String? = null // shop 中心申请的 phpId
    var redirect_uri: String? = null
    var auth_mobile: String? = null
    var auth_code: String? = null
    var captcha_code: String? = null
    /**
     * When left null, Gson omits this key from the output.
     */
    var is_create_user: Boolean? = null // 0 為登陸，1 為注册

}
