/*
 * Serializable holder for one price tier of a store product: a quantity range from start_number to
 * end_number, its unit price and a ready-made summary, all kept as nullable strings.
 */
package cn.solsarex.android.saas.sales_only.entity

import java.io.Serializable

class MemberPriceEntity : Serializable {
    /**
     * id : 1
     * store_product_id : 2
     * start_number : 0.000
     * end_number : 5.000
     * price : 4.000
     * summary : 1~5件 4.000元/件
     */

    var id: String? = null
    var store_product_id: String? = null
    var start_number: String? = null
    var end_number: String? = null
    var price: String? = null
    var summary: String? = null
}
