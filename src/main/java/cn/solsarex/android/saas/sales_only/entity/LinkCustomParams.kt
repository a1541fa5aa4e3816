package cn.solsarex.android.saas.sales_only.entity

/**
 * Every field is nullable, so any of them may be absent.
 */
class LinkCustomParams {

    var name: String? = null
    var custom_id: String? = null
    // Kotlin callers use the JVM accessor names (set_x / is_x) as functions; @JvmName keeps the
    // property accessors apart from them.
    @set:JvmName("setIs_shop_init_amount") var is_shop_init_amount: String? = null
    fun set_shop_init_amount(value: String?) { is_shop_init_amount = value }
    var init_amount: String? = null
    var shop_init_data: List<ShopInitAmount>? = null


}
