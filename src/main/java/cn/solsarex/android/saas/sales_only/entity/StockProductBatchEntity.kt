/*
 * Describes one selectable stock batch. isChecked tracks the selection, and the string fields
 * default to empty strings.
 */
package cn.solsarex.android.saas.sales_only.entity

import java.io.Serializable

class StockProductBatchEntity : Serializable {
    /**
     * 是否已选
     */
    var isChecked: Boolean = false
    var container_no: String = ""
    var agent_sell_id: String = ""
    var batch_number: String? = ""
    var owner_id: String? = ""
    var owner_name: String = ""
}
