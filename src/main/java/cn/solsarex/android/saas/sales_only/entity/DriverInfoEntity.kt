/*
 * Describes a driver: name, phone numbers, plate, vehicle name, avatar and coordinates. Every
 * field is nullable and starts null.
 */
package cn.solsarex.android.saas.sales_only.entity

class DriverInfoEntity {
    var name: String? = null
    var driver_phone_no: String? = null
    var license_plate: String? = null
    var physics_vehicle_name: String? = null
    var avatar: String? = null
    var lat_lon: LatLonEntity? = null
    var user_bind_phone_no: String? = null
    var phone_no_type: String? = null
}
