/*
 * Same totals shape as the detail list, here for SaleSummaryProduct items.
 */
package cn.solsarex.android.saas.sales_only.entity

import com.google.gson.annotations.SerializedName

class SaleSummaryProductList: ListData<SaleSummaryProduct>() {

    var total: Total? = null

    /**
     * Inner, so each Total belongs to a SaleSummaryProductList instance.
     */
    open inner class Total {
        var amount: String? = null
        var cat_count: String? = null
        var sell_count: String? = null
        @SerializedName("package")
        var package_: String? = null
        var weight: String? = null
        var weight_unit_str: String? = null
    }
}
