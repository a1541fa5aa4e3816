/*
 * Holds one dated row of customer analysis: sales, owed and payback, each as amount and count.
 */
package cn.solsarex.android.saas.sales_only.entity

class CustomAnalysisEntity {
    var date: String? = null
    var sell_amount: String? = null
    var sell_num: String? = null
    var owed_amount: String? = null
    var owed_num: String? = null
    var payback_amount: String? = null
    var payback_num: String? = null

}
