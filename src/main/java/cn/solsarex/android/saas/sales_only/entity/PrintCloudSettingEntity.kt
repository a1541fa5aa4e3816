/*
 * Serializable, so Java serialization can carry it; all eight fields are nullable strings that
 * stay null until assigned.
 */
package cn.solsarex.android.saas.sales_only.entity

import java.io.Serializable

class PrintCloudSettingEntity : Serializable {
    var id: String? = null
    var shop_id: String? = null
    var model_type: String? = null
    var name: String? = null
    var device_no: String? = null
    var shop_name: String? = null
    var model_type_name: String? = null
    var status: String? = null
}
