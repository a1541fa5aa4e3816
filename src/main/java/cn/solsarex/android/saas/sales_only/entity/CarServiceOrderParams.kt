/*
 * Holds the parameters for placing a vehicle-service order as nullable strings, plus lists of
 * delivery addresses, vehicle standards and special requirements. All fields start null and
 * nothing here checks them. It implements Serializable, so the whole object can be passed through
 * Java serialization.
 */
package cn.solsarex.android.saas.sales_only.entity

import java.io.Serializable

class CarServiceOrderParams : Serializable {
    var city_id: String? = null
    var city_name: String? = null
    var order_vehicle_img: String? = null
    var cargo_name: String? = null
    var distance_total: String? = null
    var tran_type: String? = null
    var order_vehicle_id: String? = null
    var car_name: String? = null
    var follower_count: String? = null
    var max_truck_weight: String? = null

    var order_time: String? = null

    /**
     * Java serialization of this object also serializes each element here, so
     * CarServiceDeliverAddressEntity must be serializable too.
     */
    var addr_info: List<CarServiceDeliverAddressEntity>? = null
    var receiver_phone: String? = null
    var goods_info: String? = null
    var total_price: String? = null
    var pay_type: String? = null
    var packing_type: String? = null
    var invoice_type: String? = null
    var remark: String? = null

    var type: String? = null
    var price_calculate_id: String? = null

    var coupon_pay_price: String? = null
    var coupon_id: String? = null

    var vehicle_std: List<String>? = null
    var spec_req: List<String>? = null
}
