/*
 * Repeats most of CarCountPriceEntity's top-level quote fields. It adds ymm_data and hll_data, so
 * one response carries a top-level quote plus two nested quotes.
 */
package cn.solsarex.android.saas.sales_only.entity

import java.io.Serializable

class CarCountPriceResultEntity : Serializable {
    /**运费*/
    var total_price: String? = null
    /**在线支付金额*/
    var need_pay_price: String? = null
    /**优惠券支付金额*/
    var coupon_pay_price: String? = null
    /**返空费*/
    var return_amount: String? = null
    var distance_total: String? = null
    /**算价的ID*/
    var price_calculate_id: String? = null
    /**差价费，便捷服务费*/
    var calculate_price_info: MutableList<CalculatePriceInfoEntity>? = null
    var coupon_item: CouponSelectEntity? = null
    /**在线支付中其他服务*/
    var car_info: String? = null

    var unpay_amount_list: MutableList<CalculatePriceInfoEntity>? = null

    /**
     * The two nested quotes are nullable independently, so callers must check each one before
     * reading it.
     */
    var ymm_data: CarCountPriceEntity? = null
    var hll_data: CarCountPriceEntity? = null
}
