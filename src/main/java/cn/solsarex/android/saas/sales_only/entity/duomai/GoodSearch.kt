/*
 * Groups the goods search inputs: name text, market attribute and categories.
 */
package cn.solsarex.android.saas.sales_only.entity.duomai

class GoodSearch {

    var searchName: String? = null

    var mMarketAttr = 0

    var categoryList: MutableList<GoodCategory>? = null

}
