/*
 * Holds the customer list filters as nullable strings; Serializable lets the whole filter travel
 * in an Intent.
 */
package cn.solsarex.android.saas.sales_only.entity

import java.io.Serializable

/**
 * Filters of the customer list.
 */
class CustomerSearch : Serializable {
    var state: String? = null
    var areaId: String? = null
    var areaName: String? = null
    var customerTypeId: String? = null
    var customerTyeName: String? = null
}
