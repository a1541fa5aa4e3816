/*
 * Serializable return form: date, customer, shop, account, order number, note and paid amount with
 * a list of PlasticBox items.
 */
package cn.solsarex.android.saas.sales_only.entity

import java.io.Serializable

class PlasticBoxReturn : Serializable {

    /**
     * 结算日期
     */
    var tdate: String? = null

    /**
     * 供应商id
     */
    var custom_id: String = ""

    /**
     *周转筐集合
     */
    var metarials: ArrayList<PlasticBox> = ArrayList()

    /**
     *支付的金额
     */
    var paid_amount: String? = ""

    /**
     * 周转筐退货单-备注
     */
    var note: String? = ""

    /**
     * 单号
     */
    var order_no: String? = ""

    /**
     * Like custom_id and shop_id, starts empty rather than null and can never be null.
     */
    var account_id: String = ""

    /**
     * 门店Id
     */
    var shop_id: String = ""

}
