/*
 * Serializable record of one customer's opening amount in one shop, along with the shop name.
 */
package cn.solsarex.android.saas.sales_only.entity

import java.io.Serializable

class CustomerShopInitItemEntity: Serializable {
    var shop_id: String? = null
    var custom_id: String? = null
    var name: String? = null
    var init_amount: String? = null
}
