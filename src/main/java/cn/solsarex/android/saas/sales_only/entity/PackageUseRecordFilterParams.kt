/*
 * Carries a date range and an optional customer and shop, each kept as both id and display name.
 */
package cn.solsarex.android.saas.sales_only.entity

import java.io.Serializable

class PackageUseRecordFilterParams : Serializable {
    var startDate: String? = null
    var endDate: String? = null
    var customerId: String? = null
    var customerName: String? = null
    var shopId: String? = null
    var shopName: String? = null
}
