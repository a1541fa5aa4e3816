/*
 * Ties an owner to the batch, container, agent sale and category its goods belong to; isChecked
 * starts false.
 */
package cn.solsarex.android.saas.sales_only.entity

/**
 * An owner (consignor) of agent-sold goods in a warehouse; isChecked is the list selection.
 */
class OwnerInfo {
    var owner_id: String? = null
    var name: String? = null
    var batch_number: String? = null
    var container_no: String? = null
    var agent_sell_id: String? = null
    var cat_id: String? = null
    var isChecked: Boolean = false
}
