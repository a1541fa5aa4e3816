/*
 * Seven nullable strings; being Serializable lets an instance sit in CustomerDetail.link_man when
 * that object is serialised.
 */
package cn.solsarex.android.saas.sales_only.entity

import java.io.Serializable

/**
 * A further contact person of a customer.
 */
class CustomerMoreContactInfoEntity : Serializable {
    var name: String? = null
    var phone: String? = null
    var tel: String? = null
    var email: String? = null
    var area_id: String? = null
    var area_name: String? = null
    var address: String? = null
}
