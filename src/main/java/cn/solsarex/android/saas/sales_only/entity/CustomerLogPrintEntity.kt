/*
 * Bundles one customer's id and name with a list of documents.
 */
package cn.solsarex.android.saas.sales_only.entity

class CustomerLogPrintEntity {
    var custom_id: String? = null
    var customerDocList: List<CustomerDoc>? = null
    var custom_name: String? = null
}
