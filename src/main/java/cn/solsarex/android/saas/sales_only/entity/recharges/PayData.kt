/*
 * Payment fields for a WeChat payment, carried as wx_pay_data in PayInfoBean. All of them are
 * strings and can be null.
 */
package cn.solsarex.android.saas.sales_only.entity.recharges

class PayData {

    var noncestr: String? = null
    var prepayid: String? = null
    var prepaynoncestrid: String? = null
    var partnerid: String? = null
    var timestamp: String? = null
    var sign: String? = null
    var appid: String? = null
    /**
     * Kotlin reserves "package" as a keyword, so this field uses the name package_value.
     */
    var package_value: String? = null
}
