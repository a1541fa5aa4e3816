/*
 * Serializable coupon record: id, name, condition text and threshold, validity, discount type and
 * amount, business type, status and vehicle types.
 */
package cn.solsarex.android.saas.sales_only.entity

import java.io.Serializable

class CouponSelectEntity : Serializable{
    var coupon_id: String? = null
    /**
     * 优惠券名称
     */
    var packet_name: String? = null
     // 优惠券使用条件文案
     var ext_remark: String? = null
    // 使用条件
    var reach_fen: String? = null
    // 有效期
    var valid_date: String? = null
    // 优惠类型
    var discount_type: String? = null
    // 业务类型
    var business_type: String? = null
    // 状态
    var status: String? = null
    /**
     * The only non-null field, starting true.
     */
    var is_open = true
    var discount_amount: String? = null
    var order_vehicles_str: String? = null

}
