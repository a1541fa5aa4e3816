/*
 * The shop's id and name, the limit as an unparsed string, and a note, all nullable.
 */
package cn.solsarex.android.saas.sales_only.entity

import java.io.Serializable

/**
 * A customer's credit limit at one shop.
 */
class CustomerMaxOweSettingEntity : Serializable {
    var shop_id: String? = null
    var name: String? = null
    var risk_amount: String? = null
    var note: String? = null
}
