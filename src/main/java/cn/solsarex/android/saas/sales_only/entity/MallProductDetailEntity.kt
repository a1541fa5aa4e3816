/*
 * Plain mutable holder for one product's detail fields, each nullable and null until set. It has
 * no behaviour and does not implement Serializable.
 */
package cn.solsarex.android.saas.sales_only.entity

class MallProductDetailEntity {

    var descript: String? = null
    var product_image: List<ProductImageEntity>? = null
    var is_no_top: String? = null
    var price: String? = null
    /**
     * This is a mutable ArrayList, so entries can be added in place, while product_image and
     * pick_up_mode are read-only List views.
     */
    var member_price_list: ArrayList<MemberPriceEntity>? = null
    var is_open_member_price: String? = null
    var stock_type: String? = null
    var product_name: String? = null
    var month_sale_base: String? = null
    var give_product_type: String? = null
    var give_rule_list: ArrayList<ProductGiveRuleEntity>? = null
    var store_product_name: String? = null

    var unit_name: String? = null
    var stock_text: String? = null
    var standards: String? = null
    var shop_id: String? = null
    var stock_num: String? = null
    var cat_name: String? = null
    /**
     * Numeric-looking values such as price, stock_num, avg_weight and max_number are kept as
     * strings, so parse them before comparing or doing arithmetic.
     */
    var max_number: String? = null
    /**
     * Fields named is_... are strings, not Booleans, so checks on them compare text.
     */
    var is_open_number_set: String? = null
    var is_fixed: String? = null
    var pick_up_mode: List<String>? = null
    var product_type: String? = null
    var market_attribute: String? = null
    var owner_id: String? = null

    var avg_weight: String? = null
    var product_id: String? = null
    var unit: String? = null
    var cat_id: String? = null
    var store_product_id: String? = null
    var state: String? = null

}
