/*
 * Holds one image URL; Serializable so it can be passed in an Intent.
 */
package cn.solsarex.android.saas.sales_only.entity

import java.io.Serializable

class ProductImageEntity : Serializable {
    var image_url: String? = null
}
