/*
 * Request body for saving a stock loss order. Every constructor parameter defaults to null, so
 * callers pass only the named arguments they need, such as warehouse_id and products.
 */
package cn.solsarex.android.saas.sales_only.entity

import cn.solsarex.android.saas.sales_only.UploadImageParams

class StockLossSaveBody constructor(
    var loss_id: String? = null,
    var warehouse_id: String? = null,
    var note: String? = null,
    var state: String? = null,
    var tdate: String? = null,
    var applicant_id: String? = null,
    var products: List<LossOrderGoodsParams>? = null,
    var images: ArrayList<UploadImageParams>? = null
)
