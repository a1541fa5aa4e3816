/*
 * Serializable filter values, mostly id and name pairs, all null until set.
 */
package cn.solsarex.android.saas.sales_only.entity

import java.io.Serializable

class MallProductManageSearchEntity : Serializable {
    var category_id: String? = null
    var category_name: String? = null
    var attributes_id: String? = null
    var attributes_name: String? = null
    var is_only_show_empty: String? = null

}
