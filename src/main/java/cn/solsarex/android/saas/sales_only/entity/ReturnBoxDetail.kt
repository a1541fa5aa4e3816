/*
 * Splits a return into header strings (order, date, state, customer, shop, account, paid amount,
 * note, creator) and two lists: the basket lines as PlasticBox and the attached pictures as
 * UploadImageEntity. Both lists start empty rather than null.
 */
package cn.solsarex.android.saas.sales_only.entity

/**
 * A plastic basket return as the detail request returns it. state "0" is a valid (revocable) return.
 */
class ReturnBoxDetail {
    var order_no: String? = null
    var tdate: String? = null
    var state: String? = null
    var state_text: String? = null
    var custom_name: String? = null
    var shop_id: String? = null
    var shop_name: String? = null
    var account_id: String? = null
    var account_name: String? = null
    var paid_amount: String? = null
    var note: String? = null
    var create_user_name: String? = null
    var create_time: String? = null
    var metarials: ArrayList<PlasticBox> = ArrayList()
    var images: ArrayList<UploadImageEntity> = ArrayList()
}
