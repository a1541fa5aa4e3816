/*
 * Adds a totals block to the SaleSummaryProductDetail list; package is a Kotlin keyword, so the
 * JSON key package is mapped onto package_.
 */
package cn.solsarex.android.saas.sales_only.entity

import com.google.gson.annotations.SerializedName

class SaleSummaryProductDetailList : ListData<SaleSummaryProductDetail>() {

    var total: Total? = null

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
