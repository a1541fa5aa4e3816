/*
 * A request body with a nullable Int type and a list of strings whose order is kept.
 */
package cn.solsarex.android.saas.sales_only.entity

class CommonPlasticBasketSortParams {
    var type: Int? = null
    var orders: List<String>? = null
}
