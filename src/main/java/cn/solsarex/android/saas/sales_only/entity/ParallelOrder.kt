/*
 * Serializable snapshot of a sales order that carries customer and goods summaries plus the full
 * order as a JSON string. The no-argument constructor leaves every field at its default. The full
 * constructor fills the customer, time and goods fields and the JSON, but leaves parallelOrderName
 * and incomplete at their defaults.
 */
package cn.solsarex.android.saas.sales_only.entity

import java.io.Serializable

class ParallelOrder : Serializable {
    var parallelOrderName: String? = null
    /**
     * Defaults to an empty string rather than null, so code reading the JSON always gets a String.
     */
    var salesOrderJson: String = ""

    /**
     * Zero until it is set by assignment or by the full constructor.
     */
    var createTime: Long = 0

    var customId: String? = null
    var customName: String? = null
    var warehouseId: String? = null
    var goodNames: String? = null
    var goodTotal: String? = null
    var product_number: Int = 0
    var goodQuantity: String? = null
    var goodWeight: String? = null

    /**
     * Starts as false, and neither constructor changes it.
     */
    var incomplete: Boolean = false

    constructor()

    constructor(customId: String?, customName: String?, createTime: Long, goodNames: String?, goodTotal: String?, product_number: Int, goodQuantity: String?, goodWeight: String?, salesOrderJson: String) {
        this.createTime = createTime
        this.customId = customId
        this.customName = customName
        this.warehouseId = warehouseId
        this.goodNames = goodNames
        this.goodTotal = goodTotal
        this.product_number = product_number
        this.goodQuantity = goodQuantity
        this.goodWeight = goodWeight
        this.salesOrderJson = salesOrderJson
    }
}
