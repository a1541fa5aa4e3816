/*
 * Plain holder pairing a message id with a status, both nullable strings.
 */
package cn.solsarex.android.saas.sales_only.entity

class MessageDealParams {
    var message_id: String? = null
    var status: String? = null
}
