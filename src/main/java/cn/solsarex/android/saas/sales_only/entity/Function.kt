/*
 * Serializable entry of a resource id, a name and a new flag, built through one of two
 * constructors.
 */
package cn.solsarex.android.saas.sales_only.entity

import java.io.Serializable

class Function :Serializable{

    constructor(resId: Int, name: String) {
        this.resId = resId
        this.name = name
    }

    constructor(resId: Int, name: String, is_new: Boolean) {
        this.resId = resId
        this.name = name
        this.is_new = is_new
    }

    var resId: Int? = null
    var name: String? = null
    /**
     * Stays false when the two-argument constructor is used; only the three-argument one sets it.
     */
    var is_new = false

    fun getIs_new(): Boolean {
        return is_new
    }
}
