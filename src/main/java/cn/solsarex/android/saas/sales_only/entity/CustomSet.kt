/*
 * is_show is a string, so a visibility check compares it with "1" rather than reading a boolean.
 */
package cn.solsarex.android.saas.sales_only.entity

import java.io.Serializable

/**
 * A column of a customisable table: its field, title and whether it is shown (is_show "1").
 */
class CustomSet : Serializable {
    var field: String? = null
    var name: String? = null
    var is_show: String? = null
}
