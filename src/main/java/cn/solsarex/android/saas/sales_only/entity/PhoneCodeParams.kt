/*
 * Request fields pairing a captcha key and code with a mobile number and client id; all start
 * null.
 */
package cn.solsarex.android.saas.sales_only.entity

class PhoneCodeParams {
    /**
     * 应用ID
     */
    var client_id: String? = null
    /**
     * 验证码key
     */
    var captcha_key: String? = null
    /**
     * 验证码
     */
    var captcha_code: String? = null
    /**
     * 手机号
     */
    var auth_mobile: String? = null


}
