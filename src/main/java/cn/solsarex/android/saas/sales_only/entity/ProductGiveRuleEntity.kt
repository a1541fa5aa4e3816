/*
 * Holds one rule record as seven nullable strings; buy_number and give_number stay text, so
 * arithmetic needs parsing first.
 */
package cn.solsarex.android.saas.sales_only.entity

import java.io.Serializable

class ProductGiveRuleEntity : Serializable {

    var id: String? = null
    var store_product_id: String? = null
    var buy_number: String? = null
    var give_number: String? = null
    var give_store_product_id: String? = null
    var give_store_product_name: String? = null
    var give_store_product_is_fixed: String? = null
}
