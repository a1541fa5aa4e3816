/*
 * Plain Serializable holder for the signed-in user's company, shop, role and account fields, all
 * nullable strings, so it can pass through Java serialization.
 */
package cn.solsarex.android.saas.sales_only.entity

import java.io.Serializable

class UserInfo:Serializable {

    var company_name:String? = null
    var company_face:String? = null
    var company_tel:String? = null
    var company_id:String? = null
    var company_address:String? = null
    var shop_id:String? = null
    var shop_name:String? = null
    var user_id:String? = null
    var name:String? = null
    var phone:String? = null
    var role_id:String? = null
    var role_name:String? = null
    var auth:String? = null
    var owner_id:String? = null
    var is_change_password:String? = null

    /**
     * Serializing this object also serializes each list element, so EnterpriseEntity must be
     * Serializable too.
     */
    var company_list:ArrayList<EnterpriseEntity>? = null
}
