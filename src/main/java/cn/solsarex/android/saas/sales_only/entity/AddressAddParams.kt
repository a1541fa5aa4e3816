/*
 * A request body in which every field is a nullable string, coordinates included, so lat and lon
 * go out as text; any field left unset stays null.
 */
package cn.solsarex.android.saas.sales_only.entity

/**
 * Body of saving an address book entry; type "1" loading, "2" unloading, "0" neither.
 */
class AddressAddParams {
    var id: String? = null
    var type: String? = null
    var name: String? = null
    var addr: String? = null
    var house_number: String? = null
    var city_id: String? = null
    var city_name: String? = null
    var district_name: String? = null
    var lat: String? = null
    var lon: String? = null
    var contacts_name: String? = null
    var contacts_phone_no: String? = null
    var remark: String? = null
}
