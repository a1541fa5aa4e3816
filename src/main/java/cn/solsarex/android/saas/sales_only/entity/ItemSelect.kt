/*
 * Holds an id and name with a mutable selection flag that starts false.
 */
package cn.solsarex.android.saas.sales_only.entity

data class ItemSelect(var id: String? = null, var name: String? = null, var select: Boolean = false)
