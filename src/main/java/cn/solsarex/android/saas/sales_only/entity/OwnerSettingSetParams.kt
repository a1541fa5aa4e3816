/*
 * Parameters that apply one state to several owner ids at once, with optional paging fields; all
 * of them are nullable, so unset values stay null.
 */
package cn.solsarex.android.saas.sales_only.entity

class OwnerSettingSetParams {

    /**
     * owner_ids : ["22445","22446"]
     * state : 1
     * return_list : 1
     * return_start : 1
     * return_limit : 20
     */

    var state: String? = null
    var return_list: Int? = null
    var return_start: Int? = null
    var return_limit: Int? = null
    var owner_ids: List<String>? = null
}
