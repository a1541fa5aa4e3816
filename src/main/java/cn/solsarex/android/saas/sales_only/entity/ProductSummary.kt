/*
 * product_id and name start as empty strings rather than null; Gson maps the JSON key is_fixed to
 * if_fixed.
 */
package cn.solsarex.android.saas.sales_only.entity

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * A product in the sales summary's product picker.
 */
class ProductSummary : Serializable {
    var product_id: String = ""
    var name: String = ""
    var sku: String? = null
    var img_url: String? = null
    @SerializedName("is_fixed")
    var if_fixed: String? = null
}
