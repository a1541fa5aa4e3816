/*
 * One owner's id, name and state; the two numbers default to 0.
 */
package cn.solsarex.android.saas.sales_only.entity

class OwnerSettingEntity {

    /**
     * owner_id : 20303
     * name : e78
     * state : 1
     */

    var owner_id: Int = 0
    var name: String? = null
    var state: Int = 0
}
