/*
 * Wraps either a section header string or a CitySelectEntity, depending on which constructor built
 * it.
 */
package cn.solsarex.android.saas.sales_only.entity

import com.chad.library.adapter.base.entity.SectionEntity

class CitySelectMultiEntity : SectionEntity {
    var header: String? = null
    var citySelectEntity: CitySelectEntity? = null

    constructor(header: String?) : super() {
        this.header = header
    }

    constructor(citySelectEntity: CitySelectEntity) : super() {
        this.citySelectEntity = citySelectEntity
    }

    /**
     * Counts as a header only when header is non-empty, so a null or empty header gives an item
     * that is neither a header nor a city.
     */
    override val isHeader: Boolean
        get() = !header.isNullOrEmpty()
}
