/*
 * Extends the paged list of Stock_New rows with a Total block carrying the overall amount, package
 * count, product variety count and weight.
 */
package cn.solsarex.android.saas.sales_only.entity

import com.google.gson.annotations.SerializedName

class StockList_New: ListData<Stock_New>() {
    var total: Total? = null

    inner class Total {
        var amount: String? = null// 总金额
        //重命名 package
        @SerializedName("package")
        var package_: String? = null// 总件数
        var product_count: String? = null // 总品种数
        var weight: String? = null// 总重量
    }

}
