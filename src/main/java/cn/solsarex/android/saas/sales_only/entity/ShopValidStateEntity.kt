package cn.solsarex.android.saas.sales_only.entity

/**
 * The flag is a nullable String, so a missing value must be handled separately from any explicit
 * value.
 */
class ShopValidStateEntity {
    /**
     * 是否只有一个店铺
     */
    var is_only_one_shop: String? = null
}
