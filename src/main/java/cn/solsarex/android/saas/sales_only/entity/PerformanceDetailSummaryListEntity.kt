/*
 * ListData of summary rows plus an optional aggregate Total block.
 */
package cn.solsarex.android.saas.sales_only.entity

class PerformanceDetailSummaryListEntity : ListData<PerformanceDetailSummaryEntity>() {

    /**
     * Being inner, a Total can only be created through an enclosing list instance.
     */
    open inner class Total {
        var custom_num: String? = null
        var sell_num_text: String? = null
        var total_amount: String? = null
        var total_profit: String? = null
    }

    var total: Total? = null
}
