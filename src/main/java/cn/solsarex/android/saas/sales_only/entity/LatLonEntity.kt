/*
 * Holds a latitude and longitude as strings; Serializable so it can travel in an Intent.
 */
package cn.solsarex.android.saas.sales_only.entity

import java.io.Serializable

class LatLonEntity : Serializable {
    var lat: String? = null
    var lon: String? = null
}
