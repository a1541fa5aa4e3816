/*
 * Wraps either a section header or one shop opening-amount item for a sectioned list, and the
 * constructor used decides which one it is.
 */
package cn.solsarex.android.saas.sales_only.entity

import com.chad.library.adapter.base.entity.SectionEntity

import java.io.Serializable

class CustomerShopInitListItemEntity : SectionEntity, Serializable {
    var customerShopInitItemEntity: CustomerShopInitItemEntity? = null
    var header: String? = null

    /**
     * A header that is null or empty counts as an item row, even when the header constructor built
     * the object.
     */
    override val isHeader: Boolean
            get() = !header.isNullOrEmpty()

    constructor(customerShopInitItemEntity: CustomerShopInitItemEntity) {
        this.customerShopInitItemEntity = customerShopInitItemEntity
    }

    constructor(header: String?) {
        this.header = header
    }
}
