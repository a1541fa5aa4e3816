/*
 * Holds one product record that Gson can fill from JSON and Java serialization can carry; every
 * field is a nullable string defaulting to null, so prices, counts, flags and timestamps arrive as
 * text and must be parsed before use.
 */
package cn.solsarex.android.saas.sales_only.entity

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class ProductManager : Serializable {

    var product_id: String? = null
    var company_id: String? = null
    var category_id: String? = null
    var type_id: String? = null
    var cat_id: String? = null
    var warehouse_id: String? = null
    var name: String? = null
    var description: String? = null
    var selling_price: String? = null
    var price_unit: String? = null
    var area_id: String? = null
    var purchase_price: String? = null
    var sku: String? = null
    var is_fixed: String? = null
    var fixed_weight: String? = null
    var manufacturer_part_number: String? = null
    var img_url: String? = null
    var mini_num: String? = null
    var quantity: String? = null
    var is_stock_warning: String? = null
    var warn_number_low: String? = null
    var warn_number_top: String? = null
    var commission: String? = null
    var status: String? = null
    var is_sell: String? = null
    var is_del: String? = null
    var buy_commission: String? = null
    var sell_commission: String? = null
    var display_order: String? = null
    var created_time: String? = null
    var updated_time: String? = null
    var pinyin: String? = null
    var is_deleted: String? = null
    var define_name: String? = null
    var unit_id: String? = null
    var props_name: String? = null
    var cat_name: String? = null
    var unit_name: String? = null
    var category_name: String? = null
    var props: String? = null
    var pic_urls: String? = null
    /**
     * Gson reads the JSON key package into packageValue because package is a reserved word in
     * Kotlin and Java; without this annotation Gson would look for a key named packageValue and
     * leave this null.
     */
    @SerializedName("package")
    var packageValue: String? = null
    var weight: String? = null
    var stock_package_show: String? = null
}
