package cn.solsarex.android.saas.sales_only.entity

/**
 * Every field is nullable, so any of them may be absent.
 */
class LinkCustomParams {

    var name: String? = null
    var custom_id: String? = null
    var is_shop_init_amount: String? = null
    var init_amount: String? = null
    var shop_init_data: List<ShopInitAmount>? = null


}
