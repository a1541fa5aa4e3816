/*
 * Carries one customer transaction or receipt document. It holds amounts, payment details, child
 * entries and product lines as nullable values, plus the local flags isChecked, showAlProduct and
 * showDetail, which default to false. It is Serializable.
 */
package cn.solsarex.android.saas.sales_only.entity

import java.io.Serializable

class CustomerDoc : Serializable {

    var id: String? = null

    var custom_id: String? = null
    var custom_name: String? = null
    var shop_name: String? = null


    var is_online_order: String? = null //是否是线上订单 是否为线上订单 1 是  0 否
    var deal_id: String? = null
    var deal_order_no: String? = null
    var deal_type_id: String? = null // 交易类型id
    var deal_type_name: String? = null
    var expire_time: String? = null

    var payment_type_name: String? = null
    var receipt_id: String? = null //收款单id


    var amount: String? = null
    /**
     * Unlike its neighbouring fields, this one starts non-null, at "4".
     */
    var start: String? = "4"

    var amount_owed: String? = null
    var amount_receivable: String? = null
    var amount_received: String? = null
    var payed_amount: String? = null
    var amount_payable: String? = null


    var total_package: String? = null

    var total_weight: String? = null // 总重量
    var amount_paid: String? = null

    var payment_type: String? = null
    var account_name: String? = null
    var borrow_user_name: String? = null

    var create_user_name: String? = null
    var receipt_user_name: String? = null


    var atime: String? = null
    var account_id: String? = null // 资金账户id

    var pay_state_id: String? = null
    var owed_amount: String? = null
    var tdate: String? = null
    var pay_status: String? = null

    var pay_state: String? = null
    /**
     * Null rather than an empty list when no child entries are supplied, so callers must check for
     * null.
     */
    var child: List<Child>? = null

    /**
     * Also null by default, so it needs a null check before iterating.
     */
    var products: List<CustomerDocProductEntity>? = null

    /**
     * Selection state held on the document itself and false until set.
     */
    var isChecked: Boolean = false
    var pay_type: String? = null

    // 收款单相关
    var order_amount: String? = null //应付金额 order_amount
    var selling_amount: String? = null //销售金额 selling_amount
    var deposit_amount: String? = null //杂费 deposit_amount
    var other_amount: String? = null //其他 other_amount
    var pay_amount: String? = null
    var discount_amount: String? = null //优惠金额 discount_amount
    var prepare_receipt_amount: String? = null //实收金额 prepare_receipt_amount
    var state: String? = null

    /**
     * Both view flags start false, so a new document starts with its full product list collapsed.
     */
    var showAlProduct: Boolean = false // 是否展开全部商品
    var showDetail: Boolean = false
}
