/*
 * Holds one recharge record, with read-only properties that turn status codes into display text.
 * Only pay_status "1" counts as paid, both for isPayed and for pay_state_text. pay_amount falls
 * back to total_amount while its own value is null. For example, with pay_amount unset and
 * total_amount "99.00", pay_amount returns "99.00". Setting pay_amount to null brings the fallback
 * back.
 */
package cn.solsarex.android.saas.sales_only.entity.recharges

import java.io.Serializable

/**
 * @description: 充值记录
 */

class RechargeRecordBean :Serializable {

    var pay_id: String? = null
    var pay_status: String? = null // "1" 已支付
    var order_id: String? = null
    var order_sn: String = "CZ" + "398403848038490"

    var create_time: String? = null
    var update_time: String? = null
    var certification_num: String? = null
    var sign_num: String? = null
    var pay_type: String? = null // 1 支付宝， 2 微信
    var pay_client: String? = null
    var total_amount: String? = null
    // 未返回实付金额时用总金额
    var pay_amount: String? = null
        get() = if(field==null) total_amount else field
        set(value){ field = value }
    var user_service_idid: String? = null
    var user_id: String? = null
    var pay_time: String? = null

    /**
     * Any value other than "1", including null, shows as 支付失败.
     */
    val pay_state_text: String get() {
        return if (pay_status == "1") {
            "已支付"
        } else "支付失败"
    }

    /**
     * Makes the same check as pay_state_text, so the two always agree.
     */
    val isPayed: Boolean get() {
        return pay_status == "1"
    }

    /**
     * Any pay_type other than "1" or "2", including null, gives an empty string.
     */
    val pay_type_text: String get() {
        return if (pay_type == "2") {
            "微信"
        } else if (pay_type == "1") {
            "支付宝"
        } else ""
    }
}
