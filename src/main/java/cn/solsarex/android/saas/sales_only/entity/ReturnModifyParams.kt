/*
 * Groups the edits of one return: its ids, paid amount, returned products, materials and uploaded
 * images, each left null until set.
 */
package cn.solsarex.android.saas.sales_only.entity

import cn.solsarex.android.saas.sales_only.UploadImageParams

import java.util.ArrayList

class ReturnModifyParams {
    var return_id: String? = null
    var account_id: String? = null
    var paid_amount: String? = null
    var products: List<GoodsReturnParams>? = null
    var materials: List<PlasticBoxParams>? = null
    var images: ArrayList<UploadImageParams>? = null
}
