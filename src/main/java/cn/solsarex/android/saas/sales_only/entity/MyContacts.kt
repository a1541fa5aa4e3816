/*
 * select starts false, so a newly built contact is not chosen.
 */
package cn.solsarex.android.saas.sales_only.entity

/**
 * A phone contact; select marks it chosen.
 */
class MyContacts {
    var name: String? = null
    var phone: String? = null
    var select: Boolean = false
}
