/*
 * Data class with the receipt id, amount, account name and customer name, all nullable strings
 * that default to null.
 */
package cn.solsarex.android.saas.sales_only.entity

data class CustomerReceiptsResultEntity(
        var receipt_id: String? = null,
        var amount_received: String? = null, //实收款
        var account_name: String? = null,
        var custom_name: String? = null)
