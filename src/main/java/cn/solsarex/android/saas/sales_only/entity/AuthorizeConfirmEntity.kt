/*
 * Status, message and an optional nested Data holding one code; every field may be null.
 */
package cn.solsarex.android.saas.sales_only.entity

/**
 * Answer of the freight platform's authorisation: ret 0 with the code in data, else msg.
 */
class AuthorizeConfirmEntity {
    var ret: Int? = null
    var msg: String? = null
    var data: Data? = null

    class Data {
        var code: String? = null
    }
}
