/*
 * A Serializable holder for a count and a non-null list that starts empty.
 */
package cn.solsarex.android.saas.sales_only.entity

import java.io.Serializable

open class ListData_2<T> : Serializable {
    var max_number: Int = 0
    var list = ArrayList<T>()

}
