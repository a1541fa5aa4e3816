package cn.solsarex.android.saas.sales_only.entity

import com.chad.library.adapter.base.entity.SectionEntity

/**
 * Holds either a header or a customer, never both, depending on which constructor built it.
 */
class CustomerListItemEntity : SectionEntity {
    var customer: Customer2? = null
    var header: String? = null

    // An item with a non-empty header is rendered as a section header
    override val isHeader: Boolean
        get() = !header.isNullOrEmpty()

    /**
     * An empty string here yields a plain item, not a header.
     */
    constructor(header: String) {
        this.header = header
    }

    constructor(customer: Customer2) {
        this.customer = customer
    }

}
