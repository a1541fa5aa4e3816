/*
 * Offers an empty constructor for Gson and a second one that sets the id and name together.
 */
package cn.solsarex.android.saas.sales_only.entity

import java.io.Serializable

class ProductCategory : Serializable {
    var cat_id: String? = null
    var name: String? = null

    constructor()

    constructor(cat_id: String?, name: String?) {
        this.cat_id = cat_id
        this.name = name
    }
}
