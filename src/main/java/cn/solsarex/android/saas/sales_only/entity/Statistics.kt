/*
 * Read-only string totals, each declared val and initialised to an empty string.
 */
package cn.solsarex.android.saas.sales_only.entity

class Statistics {
    val sellTotal: String = ""
    val sellCount: String = ""
    val incomeTotal: String = ""
    val owedTotal: String = ""
    val floor_amount: String = ""
}
