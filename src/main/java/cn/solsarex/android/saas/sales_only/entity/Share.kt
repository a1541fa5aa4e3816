/*
 * All fields are nullable strings; share_id, custom_check_share_type and sell_to_customer_open are
 * kept as sent, with no meaning given here.
 */
package cn.solsarex.android.saas.sales_only.entity

/**
 * What to share (title, text, link, picture) and to which platform; image_base64 is a ready-made
 * picture of the document.
 */
class Share {
    var platformName: String? = null
    var title: String? = null
    var content: String? = null
    var summary: String? = null
    var url: String? = null
    var img_url: String? = null
    var image_base64: String? = null
    var share_id: String? = null
    var custom_check_share_type: String? = null
    var sell_to_customer_open: String? = null
}
