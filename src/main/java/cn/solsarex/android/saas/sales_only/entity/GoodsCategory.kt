/*
 * Describes a goods category that can travel through Java serialization. toString returns only the
 * name. Identity rests on cat_id alone, so categories with equal cat_id are equal whatever their
 * other fields hold.
 */
package cn.solsarex.android.saas.sales_only.entity

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class GoodsCategory : Serializable {
    var id: Long = 0
    var company_id = ""
    var parent_id = ""
    var cat_id: String? = null
    var name = ""
    var description = ""
    var img_url = ""
    var display_order = ""
    var product_count = ""
    var count = ""
    @SerializedName("is_deleted")
    var isDeleted: Boolean? = null

    constructor()
    /**
     * Sets only cat_id and name; the other fields keep their defaults.
     */
    constructor(cat_id: String, name: String) {
        this.cat_id = cat_id
        this.name = name
    }

    override fun toString(): String {
        return name
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as GoodsCategory

        if (cat_id != other.cat_id) return false

        return true
    }

    /**
     * A null cat_id hashes to 0, and two categories with null cat_id compare equal.
     */
    override fun hashCode(): Int {
        return cat_id?.hashCode() ?: 0
    }
}
