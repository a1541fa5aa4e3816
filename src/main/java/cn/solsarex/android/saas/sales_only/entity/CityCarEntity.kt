/*
 * Describes a city vehicle option: its dimension, volume and weight texts, an image URL, standard
 * item strings and nested CarTypeEntity entries. All fields default to null.
 */
package cn.solsarex.android.saas.sales_only.entity

class CityCarEntity {
    var order_vehicle_id: String? = null
    var vehicle_name: String? = null
    var long_text: String? = null
    var width_text: String? = null
    var high_text: String? = null
    var image_url: String? = null
    var vehicle_volume_text: String? = null
    var vehicle_weight_text: String? = null
    var vehicle_std_item: List<String>? = null
    var car_type_list: List<CarTypeEntity>? = null
}
