/*
 * Carries the request-side fields of a sales return, with PlasticBoxParams and UploadImageParams
 * in place of the display types for materials and images.
 */
package cn.solsarex.android.saas.sales_only.entity

import cn.solsarex.android.saas.sales_only.UploadImageParams

// 退货单

class SalesOrderReturnParams {
    var return_id: String? = null
    var custom_id: String? = null

    var account_id: String? = null
    var paid_amount: String? = null

    var warehouse_id: String? = null
    var note: String? = null
    var reason_id: String? = null
    var define_reason: String? = null
    var tdate: String? = null   // 退货日期
    var state: String? = null   // 状态
    var sell_id: String? = null

    var materials: List<PlasticBoxParams>? = null

    // 退货单图片（关联查询）
    var images: List<UploadImageParams>? = null

    /**
     * Nullable with no default, unlike the empty list in SalesOrderReturn.
     */
    var products: List<GoodsReturnItem>? = null


}
