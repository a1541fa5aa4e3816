/*
 * Wraps either a section header or one ShareLogDetails row for a sectioned list; each constructor
 * sets just one of the two.
 */
package cn.solsarex.android.saas.sales_only.entity

import com.chad.library.adapter.base.entity.SectionEntity

/**
 * @desc 分享记录详情/下级分享记录详情实体类
 */
class ShareLogDetailEntity: SectionEntity {
    var header: String? = null

    constructor(header: String?) {
        this.header = header
    }

    constructor(detail: ShareLogDetails) {
        this.shareLogDetail = detail
    }

    var shareLogDetail: ShareLogDetails? = null
    /**
     * A null or empty header makes this item a detail row.
     */
    override val isHeader: Boolean
        get() = header != null && !header!!.isEmpty()
}
