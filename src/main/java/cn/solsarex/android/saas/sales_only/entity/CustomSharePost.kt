/*
 * Three nullable strings; the use count is text, not a number.
 */
package cn.solsarex.android.saas.sales_only.entity

/**
 * A share poster and how many people used it.
 */
class CustomSharePost {
    var id: String? = null
    var url: String? = null
    var click_count: String? = null
}
