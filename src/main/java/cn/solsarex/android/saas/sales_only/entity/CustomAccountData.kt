/*
 * Serializable customer account summary: name, id, total owed amount and an id list that starts
 * empty, not null.
 */
package cn.solsarex.android.saas.sales_only.entity

import java.io.Serializable
import java.util.ArrayList

class CustomAccountData : Serializable {
    var custom_name: String? = null

    // 总欠款金额
    var amount_receivable: String? = null
    var custom_id: String? = null
    var ids: ArrayList<String> = arrayListOf()
}
