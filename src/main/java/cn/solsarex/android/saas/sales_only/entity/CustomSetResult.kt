/*
 * Serializable pair of a column type string and a list of CustomSet values.
 */
package cn.solsarex.android.saas.sales_only.entity

import java.io.Serializable

class CustomSetResult : Serializable {
    var cols_type: String? = null
    var cols_value: List<CustomSet>? = null

}
