/*
 * Holds an owner's id and name as nullable strings, nothing more.
 */
package cn.solsarex.android.saas.sales_only.entity

class Owner {
    var owner_id: String? = null
    var name: String? = null
}
