/*
 * Describes a vehicle with its size, load and capacity values as nullable strings, plus follower
 * and tag lists. It is Serializable, so the CarTypeEntity elements in followers and tags must also
 * be serializable for the object to serialize.
 */
package cn.solsarex.android.saas.sales_only.entity

import java.io.Serializable

class CityCarNewEntity : Serializable {
    var id: String? = null
    var name: String? = null
    var width_text: String? = null
    var length: String? = null
    var width: String? = null
    var high_text: String? = null
    var height: String? = null
    var long_text: String? = null
    var capacity: String? = null
    var image_url: String? = null
    var img: String? = null
    var load: String? = null
    var min_load: String? = null
    var min_capacity: String? = null
    var vehicle_volume_text: String? = null
    var vehicle_weight_text: String? = null
    // Kotlin callers use the JVM accessor names (set_x / is_x) as functions; @JvmName keeps the
    // property accessors apart from them.
    @set:JvmName("setIs_goods_required") var is_goods_required: String? = null
    /**
     * Only assigns is_goods_required, so calling this or the property setter leaves the same
     * state.
     */
    fun set_goods_required(value: String?) { is_goods_required = value }
    @set:JvmName("setIs_hll_vehicle") var is_hll_vehicle: String? = null
    fun set_hll_vehicle(value: String?) { is_hll_vehicle = value }
    @set:JvmName("setIs_ymm_vehicle") var is_ymm_vehicle: String? = null
    fun set_ymm_vehicle(value: String?) { is_ymm_vehicle = value }
    var ymm_vehicle_code: String? = null
    var hll_vehicle_code: String? = null
    var follower_info: List<String>? = null
    var followers: List<CarTypeEntity>? = null
    /**
     * Unlike followers, tags is mutable, so holders of the list can add or remove tags in place.
     */
    var tags: MutableList<CarTypeEntity>? = null
}
