/*
 * Serializable payment type record that finds its own position among ExtraCharge entries by
 * matching its payment_type_id.
 */
package cn.solsarex.android.saas.sales_only.entity

import java.io.Serializable

class PaymentType : Serializable {
    var number: String? = null
    var payment_type_id: String = ""
    var type_id: String? = ""
    var name: String = ""
    var display_order: String = ""
    var note: String = ""
    var is_system: String = ""
    var state: String = ""

    /**
     * 从另一个list中查询index
     */
    fun queryIndexFromOtherList(list: List<ExtraCharge>): Int {
        // Stays 0 when nothing matches or the list is empty, so a miss reads as index 0; with
        // duplicate ids the last match wins.
        var position = 0
        list.forEachIndexed { index, paymentType ->
            if (paymentType.payment_type == payment_type_id) position = index
        }
        return position
    }
}
