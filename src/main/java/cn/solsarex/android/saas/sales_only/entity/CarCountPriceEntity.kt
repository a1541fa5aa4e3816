/*
 * Carries one price quote as nullable strings: totals, discounts and a price_calculate_id
 * identifying the quote, plus lists of CalculatePriceInfoEntity fee lines.
 * CarCountPriceResultEntity nests two of these.
 */
package cn.solsarex.android.saas.sales_only.entity

import java.io.Serializable

class CarCountPriceEntity : Serializable {
    /**运费*/
    var total_price: String? = null
    /**在线支付金额*/
    var need_pay_price: String? = null
    /**会员减免金额*/
    var discount_price: String? = null
    /**优惠券支付金额*/
    var coupon_pay_price: String? = null
    /**返空费*/
    var return_amount: String? = null
    /**是否开通认证企业
     * 0未认证
     * 1 认证*/
    var is_auth: String? = null
    /**运单要求特殊，1创建成功，0创建失败*/
    var is_price: String? = null
    var distance_total: String? = null
    /**算价的ID*/
    var price_calculate_id: String? = null
    /**差价费，便捷服务费*/
    var calculate_price_info: MutableList<CalculatePriceInfoEntity>? = null
    /**
     * If this is set, Java serialization of the quote also needs CouponSelectEntity to be
     * Serializable.
     */
    var coupon_item: CouponSelectEntity? = null
    /**在线支付中其他服务*/
    var car_info: String? = null

    /**
     * Uses the same line-item type as calculate_price_info, so one renderer can show both lists.
     */
    var unpay_amount_list: MutableList<CalculatePriceInfoEntity>? = null
}
