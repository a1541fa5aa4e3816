/*
 * Extends ListData with GoodItem entries and adds a Total block of product counts.
 */
package cn.solsarex.android.saas.sales_only.entity.duomai

import cn.solsarex.android.saas.sales_only.entity.ListData

class GoodList: ListData<GoodItem>() {

    /**
     * This stays null unless it is assigned.
     */
    var total: Total? = null

    class Total {
        var all_product_count: String? = null
        var total_on_product_count: String? = null
        var total_off_product_count: String? = null
        var market_attr_count: String? = null
    }
}
