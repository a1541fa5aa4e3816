/*
 * Serializable employee record with user, shop, role, state and login fields, all nullable
 * strings, plus an is_check flag that starts false.
 */
package cn.solsarex.android.saas.sales_only.entity

import java.io.Serializable

class Employee : Serializable {
    var user_id: String? = null
    var account: String? = null
    var name: String? = null
    var bind_status: String? = null
    var shop_id: String? = null
    var role_name: String? = null
    var shop_name: String? = null
    var is_master: String? = null
    var state: String? = null
    var atime: String? = null
    var last_login_time: String? = null
    var is_check = false

    constructor()
    constructor(user_id: String?, name: String?) {
        this.user_id = user_id
        this.name = name
    }

    /**
     * Returns the name, or an empty string when the name is null, so a missing name never shows as
     * the text "null".
     */
    override fun toString(): String {
        return name ?: ""
    }
}
