/*
 * Serializable container record whose equality rests on container_no alone: equals and hashCode
 * use only that field, so containers sharing a number but differing in name or count are equal.
 * toString returns only name.
 */
package cn.solsarex.android.saas.sales_only.entity

import java.io.Serializable

class Container : Serializable{
    var container_no = ""
    var name = ""
    var count = ""
    var agent_sell_id = ""

    constructor()

    constructor(container_no: String, name: String) {
        this.container_no = container_no
        this.name = name
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as Container
        return container_no == other.container_no
    }

    override fun hashCode(): Int {
        return container_no.hashCode()
    }

    override fun toString(): String {
        return name
    }
}
