/*
 * Describes one address with its contact, city and remark as nullable strings, and holds the
 * coordinates twice: as flat lat/lon strings and as the lat_lon object. Nothing here copies one
 * form into the other, so code that reads lat_lon must first fill it from lat and lon.
 * Serializable lets it pass in an Intent.
 */
package cn.solsarex.android.saas.sales_only.entity

import java.io.Serializable

/**
 * A loading or unloading address of a vehicle order, also an address book entry. The server sends
 * flat lat/lon; the screens work with lat_lon. type: "1" loading, "2" unloading.
 */
class CarServiceDeliverAddressEntity : Serializable {
    var id: String? = null
    var type: String? = null
    var name: String? = null
    var addr: String? = null
    var house_number: String? = null
    var city_id: String? = null
    var city_name: String? = null
    var district_name: String? = null
    var contacts_name: String? = null
    var contacts_phone_no: String? = null
    var lat: String? = null
    var lon: String? = null
    var lat_lon: LatLonEntity? = null
    var remark: String? = null
    /**
     * Set on the phone when the contact came with the pick; it pre-ticks "save to the address book"
     * on the map page. Callers read it both as a field and as is_shop_set().
     */
    @JvmField
    var is_shop_set: Boolean? = null

    fun is_shop_set(): Boolean? = is_shop_set
}
