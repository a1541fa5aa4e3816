/*
 * Gives one product's stock in one warehouse, broken down into Sell entries per agent sell order.
 * At both levels, SerializedName maps the JSON key package onto packageValue.
 */
package cn.solsarex.android.saas.sales_only.entity

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class StockWarehouse: Serializable {
    var product_id: String? = null
    var warehouse_id: String? = null
    var weight: String? = null
    @SerializedName("package")
    var packageValue: String? = null
    var warehouse_name: String? = null

    /**
     * Defaults to an empty list when the response omits it.
     */
    var sell_list: List<Sell> = ArrayList()

    class Sell {
        var agent_sell_order_no: String? = null
        @SerializedName("package")
        var packageValue: String? = null
        var weight: String? = null
    }

}
