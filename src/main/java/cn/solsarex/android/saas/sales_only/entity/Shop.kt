/*
 * A serializable shop id and name pair; select starts false, and neither constructor sets it.
 */
package cn.solsarex.android.saas.sales_only.entity

import java.io.Serializable

class Shop : Serializable {
    var shop_id: String? = null
    var name: String? = null
    var select = false

    constructor() {}
    constructor(shop_id: String?, name: String?) {
        this.shop_id = shop_id
        this.name = name
    }
}
