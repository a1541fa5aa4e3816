/*
 * Holds two coupon prompts, to_use and to_get, each with image URL, title, subtitle and code id.
 */
package cn.solsarex.android.saas.sales_only.entity

class CouponMsgEntity {
    var to_use: ToGetEntity? = null
    var to_get: ToGetEntity? = null
    class ToGetEntity {
        var image_url: String? = null
        var title: String? = null
        var subtitle: String? = null
        var code_id: String? = null
    }
}
