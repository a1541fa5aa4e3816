/*
 * Holds the product fields to be saved as one flat object; every scalar value, including prices,
 * stock and weight, is a nullable String, so callers must format numbers themselves and unset
 * fields stay null.
 */
package cn.solsarex.android.saas.sales_only.entity

import java.util.ArrayList

class ProductSaveParams {

    var shop_id: String? = null
    var state: String? = null
    var product_type: String? = null
    var product_id: String? = null
    var store_product_id: String? = null
    var cat_id: String? = null
    var owner_id: String? = null
    var product_name: String? = null
    var stock_num: String? = null
    var descript: String? = null
    var price: String? = null
    var max_number: String? = null
    var unit: String? = null
    var standards: String? = null
    var is_fixed: String? = null
    var avg_weight: String? = null
    /**
     * The only plain list of strings; images, gift rules and member prices are lists of entity
     * objects instead.
     */
    var pick_up_mode: List<String>? = null
    var stock_type: String? = null
    var product_image: List<ProductImageEntity>? = null
    var market_attribute: String? = null
    var month_sale_base: String? = null
    var is_open_member_price: String? = null
    var is_open_number_set: String? = null
    var is_no_top: String? = null
    var give_product_type: String? = null
    var give_rule_list: ArrayList<ProductGiveRuleEntity>? = null
    var member_price_list: ArrayList<MemberPriceEntity>? = null
}
