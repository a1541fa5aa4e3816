/*
 * key is nullable; nothing else from the answer is kept.
 */
package cn.solsarex.android.saas.sales_only.entity

/**
 * Answer of sending an SMS code: the key to send back with the code.
 */
class SendMsgData {
    var key: String? = null
}
