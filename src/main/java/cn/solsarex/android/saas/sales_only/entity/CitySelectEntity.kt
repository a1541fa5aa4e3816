/*
 * Holds a city entry for an index-bar list built on BaseIndexPinyinBean, which needs the getTarget
 * override below.
 */
package cn.solsarex.android.saas.sales_only.entity

import com.mcxtzhang.indexlib.IndexBar.bean.BaseIndexPinyinBean

import java.io.Serializable

class CitySelectEntity : BaseIndexPinyinBean(), Serializable {
    var city_id: String? = null
    var name: String? = null
    var name_en: String? = null
    var adcode: String? = null
    var is_hot: String? = null
    var lat_lon: LatLonEntity? = null

    /**
     * Uses name_en, or an empty string when name_en is null or empty, so this never returns null
     * and never uses name.
     */
    override fun getTarget(): String {
        return if (!name_en.isNullOrEmpty()) name_en!! else ""
    }
}
