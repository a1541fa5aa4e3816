/*
 * Holds a single nullable phone number string, null by default.
 */
package cn.solsarex.android.saas.sales_only.entity

class VirtualPhoneEntity {
    var phone_no:String? = null
}
