/*
 * Serializable record of one extra charge; init copies the id and name of a PaymentType and the
 * date stored under sp_tdate, and leaves amount, creator and account for the caller.
 */
package cn.solsarex.android.saas.sales_only.entity

import cn.solsarex.android.common.util.SpUtils

import java.io.Serializable

class ExtraCharge : Serializable {
    var payment_type = ""
    var payment_type_name = ""
    var amount = ""
    var tdate = ""
    var create_user_name = ""
    var account_id = ""

    fun init(type: PaymentType) {
        payment_type = type.payment_type_id
        payment_type_name = type.name
        tdate = SpUtils.getString("sp_tdate")
    }

}
