/*
 * Describes one goods record as Gson parses it, with nested image entries and a category list.
 */
package cn.solsarex.android.saas.sales_only.entity.duomai

import com.google.gson.annotations.SerializedName

class GoodItem {
    var product_id: String? = null
    var dm_product_id: String? = null
    var dm_product_name: String? = null
    var is_fixed: String? = null
    var weight: String? = null
    /**
     * Gson reads and writes this field under the JSON key package.
     */
    @SerializedName("package")
    var stockPackge: String? = null
    var price: String? = null
    var sort: String? = null
    var starting_quantity: String? = null
    var img_url: List<Img>? = null
    var category: List<GoodCategory>? = null
    /**
     * Unlike the other fields, this one is non-null and starts as an empty string.
     */
    var status: String = ""
    var market_attr: String? = null
    var sold_package: String? = null
    var sold_weight: String? = null

    var select: Boolean = false

    class Img {
        var img_url: String? = null
        var img_url_address: String? = null
    }
}
