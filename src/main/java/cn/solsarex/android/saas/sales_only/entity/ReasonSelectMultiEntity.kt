/*
 * Wraps either a section title or a reason row for a sectioned list.
 */
package cn.solsarex.android.saas.sales_only.entity

import com.chad.library.adapter.base.entity.SectionEntity

class ReasonSelectMultiEntity : SectionEntity {

    var item: ReasonSelectEntity? = null
    var header: String? = null

    constructor(header: String?):super() {
        this.header = header
    }

    constructor(item: ReasonSelectEntity):super() {
        this.item = item
    }

    /**
     * A null or empty header makes a data row, even with no item.
     */
    override val isHeader: Boolean
        get() = !header.isNullOrEmpty()
}
