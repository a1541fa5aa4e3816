/*
 * Request body carrying a state string and customer ids; custom_ids starts empty and, being
 * non-null, is never null.
 */
package cn.solsarex.android.saas.sales_only.entity

/**
 * 暂停或删除客户时的请求参数实体
 */
class CustomSettingSetParams {
    var state: String? = null //是否启用 0-暂停，1-启用，删除-删除
    var custom_ids: ArrayList<String> = ArrayList()
}
