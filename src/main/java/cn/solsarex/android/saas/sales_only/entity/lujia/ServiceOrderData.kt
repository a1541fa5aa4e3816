/*
 * Holds the details of one service order. It covers the order itself, a return order linked to it
 * with its amounts and products, a rejection and the attached images. Every field can be null
 * until it is filled.
 */
package cn.solsarex.android.saas.sales_only.entity.lujia

import cn.solsarex.android.saas.sales_only.entity.UploadImageEntity

/**
 * @description: 服务单详情数据类
 */

class ServiceOrderData {

    var order_no: String? = null  // 服务编号
    var order_id: String? = null
    var account_id : String? = null
    var custom_name: String? = null
    var shop_name: String? = null
    var user_name: String? = null
    var order_status: String? = null
    var create_time: String? = null

    // 退货单相关信息
    var reason: String? = null // 退货原因
    /**
     * Amounts and counts are kept as strings, so the caller must parse them before doing any
     * arithmetic.
     */
    var total_amount: String? = null
    var real_total_amount: String? = null
    var total_number: String? = null
    var real_total_number: String? = null
    /**
     * Product rows reuse the OrderData.Product type rather than defining their own.
     */
    var product_list: List<OrderData.Product>? = null

    var reject_reason: String? = null // 拒绝原因
    var return_tdate: String? = null // 期望退货日期

    /**
     * Two return order numbers are kept apart here, the linked number and the return order's own
     * number.
     */
    var relation_return_order_no: String? = null // 关联退货单号
    var return_order_no: String? = null // 退货单
    var return_id: String? = null

    var order_status_name :String?=null
    var user_phone : String ?=null
    var audit_user_name : String ?=null
    /**
     * Images attached to the order, as UploadImageEntity items.
     */
    var img : List<UploadImageEntity>? = null
}
