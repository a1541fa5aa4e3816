/*
 * Two nullable strings; the picture travels as text, not as bytes.
 */
package cn.solsarex.android.saas.sales_only.entity

/**
 * A plastic basket return prepared for sharing: title and picture.
 */
class BoxReturnShareResult {
    var title: String? = null
    var image_base64: String? = null
}
