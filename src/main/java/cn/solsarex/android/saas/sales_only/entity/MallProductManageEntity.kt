/*
 * Serializable product row whose fields are nullable strings, plus an isChecked Boolean.
 */
package cn.solsarex.android.saas.sales_only.entity

import java.io.Serializable

class MallProductManageEntity : Serializable {
    var product_image_url: String? = null
    var product_type: String? = null
    var product_name: String? = null
    var type_text:String?=null
    var stock_text:String?=null
    var price: String? = null
    var cat_name: String? = null
    var owner_id: String? = null
    var owner_name: String? = null
    var state:String?=null
    var market_attribute_text: String? = null
    var market_attribute: String? = null
    var product_id: String? = null
    var store_product_id: String? = null
    var store_product_name: String? = null
    var unit: String? = null
    var state_text: String? = null
    var is_fixed: String? = null
    /**
     * This is the only non-null field; it starts false on each new instance.
     */
    var isChecked= false

}
