package cn.solsarex.android.saas.sales_only.entity

/**
 * The flag is a nullable String, so a missing value must be handled separately from any explicit
 * value.
 */
class ShopValidStateEntity {
    /**
     * 是否只有一个店铺
     */
    // Kotlin callers use the JVM accessor names (set_x / is_x) as functions; @JvmName keeps the
    // property accessors apart from them.
    @get:JvmName("getIs_only_one_shop") var is_only_one_shop: String? = null
    fun is_only_one_shop(): String? = is_only_one_shop
}
