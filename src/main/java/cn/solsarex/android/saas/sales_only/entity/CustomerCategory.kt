/*
 * Represents a customer type by id and display name. Two categories are equal when their type_id
 * matches, whatever their names, and toString shows only the name.
 */
package cn.solsarex.android.saas.sales_only.entity

import java.io.Serializable

class CustomerCategory : Serializable {
    var type_id = ""
    var name = ""

    constructor()
    constructor(type_id: String, name: String) {
        this.type_id = type_id
        this.name = name
    }

    override fun toString(): String {
        return name
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as CustomerCategory

        if (type_id != other.type_id) return false

        return true
    }

    /**
     * Hashes type_id alone so that it stays consistent with equals.
     */
    override fun hashCode(): Int {
        return type_id.hashCode()
    }
}
