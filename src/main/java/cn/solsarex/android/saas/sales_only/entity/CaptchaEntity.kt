/*
 * Status, message and a nested Data with key and image strings; every field starts null, so any of
 * them may be absent.
 */
package cn.solsarex.android.saas.sales_only.entity

/**
 * Answer of the freight platform's picture captcha: ret 0 with the image (a data URI) and its key
 * in data, else msg.
 */
class CaptchaEntity {
    var ret: Int? = null
    var msg: String? = null
    var data: Data? = null

    class Data {
        var key: String? = null
        var img: String? = null
    }
}
