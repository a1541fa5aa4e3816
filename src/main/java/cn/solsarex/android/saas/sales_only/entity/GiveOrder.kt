/*
 * Data class for a give order: ids, note, state, date, goods lines and uploaded images, all
 * nullable and defaulting to null so any subset can be built.
 */
package cn.solsarex.android.saas.sales_only.entity

import cn.solsarex.android.saas.sales_only.UploadImageParams

data class GiveOrder(var sell_give_id: String? = null, var warehouse_id: String? = null,
                     var custom_id: String? = null, var note: String? = null, var state: String? = null,
                     var tdate: String? = null, var applicant_id: String? = null, var products: ArrayList<GiveOrderGoodsParams>? = null,
                     var images: ArrayList<UploadImageParams>? = null)
