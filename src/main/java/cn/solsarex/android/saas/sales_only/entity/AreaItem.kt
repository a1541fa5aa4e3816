/*
 * An id and a name, both nullable strings, null until set.
 */
package cn.solsarex.android.saas.sales_only.entity

class AreaItem {
    var id: String? = null
    var name: String? = null
}
