/*
 * Holds one common route as read back: vehicle type, waypoints, remark, flags, owner, company and
 * location fields. It shares most field names with CommonRouteAddParams, but vehicle_std here is a
 * read-only List.
 */
package cn.solsarex.android.saas.sales_only.entity

class CommonRouteEntity {
    /**
     * Declared non-null with an empty-string default, unlike every other field here.
     */
    var id: String = ""
    var order_vehicle_id: String? =null//车型
    var order_vehicle_name: String? =null//车型名称
    var order_vehicle_img: String? =null//车型图片
    var address: MutableList<CarServiceDeliverAddressEntity>? =null
    var remark: String? =null
    var is_ymm_vehicle: String? =null
    var is_goods_required: String? =null
    var user_id: String? =null
    var lat_lon: LatLonEntity? =null
    var load: String? =null
    var followers: MutableList<CarTypeEntity>? =null
    var is_hll_vehicle: String? =null
    var company_id: String? =null
    var lon: String? =null
    var lat: String? =null
    var way_name: String? =null
    var vehicle_std: List<String>? =null
}
