package cn.solsarex.android.saas.sales_only.entity

import java.io.Serializable

/**
 * Request body for a price quote; fields left null carry no value, so callers set only what
 * applies.
 */
class CarCountPriceParams : Serializable {
    /**货物名称*/
    var cargo_name: String? = null
    /**车型名称*/
    var car_name: String? = null
    var city_id: String? = null
    var city_name: String? = null
    /**优惠券id*/
    var coupon_id: String? = null
    /**优惠券支付金额*/
    var coupon_pay_price: String? = null
    /**
     * Numeric values such as counts, weights and times are sent as strings, not numbers.
     */
    var follower_count: String? = null
    var invoice_type: String? = null
    /**是否使用优惠券，1是，0否*/
    // Kotlin callers use the JVM accessor names (set_x / is_x) as functions; @JvmName keeps the
    // property accessors apart from them.
    @set:JvmName("setIs_use_coupon") var is_use_coupon: String? = null
    fun set_use_coupon(value: String?) { is_use_coupon = value }
    var max_truck_weight: String? = null
    var order_time: String? = null
    /**车型ID*/
    var order_vehicle_id: String? = null
    /**车辆照片*/
    var order_vehicle_img: String? = null
    /**其它服务*/
    var other_service: List<OtherServiceEntity>? = null
    var packing_type: String? = null
    var pay_type: String? = null
    var receiver_phone: String? = null
    var remark: String? = null
    /**具体要求*/
    var spec_req: List<String>? = null
    var tran_type: String? = null
    /**
     * Ordered list of addresses; the order matters to the route being priced.
     */
    var addr_info: MutableList<CarServiceDeliverAddressEntity>? = null
    /**车辆要求*/
    var vehicle_std: List<String>? = null
}
