/*
 * Holds one nullable String flag; nothing here turns it into a Boolean.
 */
package cn.solsarex.android.saas.sales_only.entity

data class ScanPayOpenEntity(
  var is_open_online_pay: String? = null
)
