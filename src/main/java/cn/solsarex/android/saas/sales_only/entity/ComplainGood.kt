/*
 * Every field starts null except batch_number, which starts empty, so a new instance never has a
 * null batch.
 */
package cn.solsarex.android.saas.sales_only.entity

import java.io.Serializable

/**
 * A product named in a complaint, with its batch, supplier and the reason.
 */
class ComplainGood : Serializable {
    var product_id: String? = null
    var name: String? = null
    var batch_number: String = ""
    var supplier_id: String? = null
    var supplier_name: String? = null
    var reason: String? = null
}
