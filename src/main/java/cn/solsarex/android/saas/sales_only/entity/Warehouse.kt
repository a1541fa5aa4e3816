/*
 * Serializable warehouse record whose identity rests only on warehouse_id: equals and hashCode
 * ignore every other field, and toString yields the name, or an empty string when it is null.
 */
package cn.solsarex.android.saas.sales_only.entity

import java.io.Serializable

class Warehouse : Serializable {
    var warehouse_id: String? = null
    var name: String? = null
    var display_order = ""
    var charge_user_id = ""
    var charge_user_name = ""
    var shop_id = ""
    var shop_name = ""
    var state = ""
    var note = ""
    constructor() {}
    constructor(warehouse_id: String?, name: String?) {
        this.warehouse_id = warehouse_id
        this.name = name
    }

    override fun toString(): String {
        return name ?: ""
    }

    /**
     * Same id with different names compares equal, and two null ids also compare equal.
     */
    override fun equals(o: Any?): Boolean {
        if (this === o) return true
        if (javaClass != o?.javaClass) return false
        val warehouse = o as Warehouse
        return warehouse_id == warehouse.warehouse_id
    }

    override fun hashCode(): Int {
        return warehouse_id?.hashCode() ?: 0
    }
}
