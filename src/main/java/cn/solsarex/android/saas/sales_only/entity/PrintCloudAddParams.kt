/*
 * Holds the printer fields as strings whose names match the JSON keys directly, so no annotations
 * are needed.
 */
package cn.solsarex.android.saas.sales_only.entity

/**
 * Body of adding or editing a cloud printer.
 */
class PrintCloudAddParams {
    var id: String? = null
    var type: String? = null
    var model_type: String? = null
    var name: String? = null
    var shop_id: String? = null
    var device_no: String? = null
}
