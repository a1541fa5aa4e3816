/*
 * Payment result for a package purchase, with channel, status and order id.
 */
package cn.solsarex.android.saas.sales_only.entity.recharges

/**
 * @description: 服务购买套餐
 */

class PayInfoBean {
    var pay_id: String? = null
    var pay_type: String? = null //	string	支付渠道
    var pay_status: String? = null
    var order_id: String? = null
    /**
     * Alipay data is a single string, while WeChat data is the structured PayData.
     */
    var ali_pay_data: String? = null
    var wx_pay_data: PayData? = null
}
