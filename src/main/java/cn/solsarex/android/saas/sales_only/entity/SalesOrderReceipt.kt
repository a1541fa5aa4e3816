/*
 * Holds a payment result and turns its pay_type code into a localized label and an icon resource,
 * both resolved from the same code table.
 */
package cn.solsarex.android.saas.sales_only.entity

import android.content.Context

import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.SaasSalesApp

class SalesOrderReceipt {

    /**
     * Taken from the application-wide context when the object is created, and used only to resolve
     * string resources.
     */
    var context:Context = SaasSalesApp.mContext

    var deal_order_no:String? = null
    var pay_status:String? = null
    var pay_time:String? = null
    var custom_name:String? = null
    var pay_type:String? = null
    var payment_no:String? = null
    var order_id:String? = null
    var amount:String? = null
    var result_msg:String? = null

    /**
     * Maps codes 1, 2, 7 and 9 to their labels; a null or unknown code, say "3", falls back to the
     * cash label, the same as 9.
     */
    val formatPayType: String get() {
        pay_type?.let {
            return when(it){
                "1" ->context.getString(R.string.str_pay_type_ailpay)
                "2" ->context.getString(R.string.str_pay_type_wechat)
                "7" ->context.getString(R.string.str_pay_type_pos)
                "9" ->context.getString(R.string.str_pay_type_cash)
                else ->context.getString(R.string.str_pay_type_cash)
            }
        }
        return context.getString(R.string.str_pay_type_cash)
    }

    /**
     * Uses the same codes as formatPayType, so the label and the icon stay in step.
     */
    val payIcon: Int get() {
        pay_type?.let {
            return when(it){
                "1" ->R.mipmap.ic_pay_type_alipay
                "2" ->R.mipmap.ic_pay_type_wechat
                "7" ->R.mipmap.ic_pay_type_pos
                "9" ->R.mipmap.ic_pay_type_cash
                else ->R.mipmap.ic_pay_type_cash
            }
        }
        return R.mipmap.ic_pay_type_cash
    }

}
