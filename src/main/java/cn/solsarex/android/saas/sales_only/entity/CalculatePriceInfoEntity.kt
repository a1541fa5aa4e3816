/*
 * Holds one fee line from a price calculation as nullable strings, with amounts kept as text. Both
 * price entities hold lists of these in calculate_price_info and unpay_amount_list.
 */
package cn.solsarex.android.saas.sales_only.entity

import java.io.Serializable

/**
 * It is Serializable so that the price entities holding lists of it can be serialized whole.
 */
class CalculatePriceInfoEntity : Serializable {
    /**运费*/
    var amount: String? = null
    /**运费*/
    var amount_fen: String? = null
    /**费用类型名称*/
    var bill_type_name: String? = null
    /**毛毛车小费类型(fees：运费，return_fee:返空费，difference_fee：差价费，charges：便捷服务费, insured_fee：保价费)*/
    var bill_type: String? = null
    /**毛毛车*/
    var name: String? = null
    /**有返空费时返回*/
    var return_amount: String? = null
    /**如果返回deduction，就是手续费退款
     */
    var tax_value: String? = null
    var type: String? = null
    /**支付状态名称
     * 		已支付
     * */
    var pay_status_name: String? = null

}
