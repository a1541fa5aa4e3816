/*
 * Holds the values for adding a common route: vehicle type and image, route name, remark,
 * follow-car services, vehicle standards and waypoints, all starting null.
 */
package cn.solsarex.android.saas.sales_only.entity

class CommonRouteAddParams {
    var id: String? = null
    var order_vehicle_id: String? = null//车型
    var order_vehicle_name: String? = null//车型名称
    var way_name: String? = null//线路名称
    var order_vehicle_img: String? = null//车辆图片
    var remark: String? = null//备注
    var spec_req: MutableList<OtherServiceEntity>? = null//跟车服务
    var vehicle_std: MutableList<String>? = null//车辆规范
    var address: MutableList<CarServiceDeliverAddressEntity>? = null //途径点
}
