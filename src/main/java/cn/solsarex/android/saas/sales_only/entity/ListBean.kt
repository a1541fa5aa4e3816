/*
 * A Serializable holder for two nullable lists, both null until assigned.
 */
package cn.solsarex.android.saas.sales_only.entity

import java.io.Serializable

class ListBean : Serializable {
    var checkList: ArrayList<CustomerDoc>? = null
    var products: ArrayList<Account>? = null

}
