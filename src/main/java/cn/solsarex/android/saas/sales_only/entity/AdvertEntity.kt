/*
 * Data class with two nullable string flags, so equals, hashCode and copy compare and carry both
 * values.
 */
package cn.solsarex.android.saas.sales_only.entity

data class AdvertEntity(
        /********* 首页广告是否显示 */
        var is_show: String? = null,
        var is_open: String? = null
)
