/*
 * Pairs a date string with the text of one financial log entry.
 */
package cn.solsarex.android.saas.sales_only.entity

class CustomFinancialItemEntity {
    var tdate: String? = null
    /** 期初数据入账，更改欠款64.00元，余额64.00元  */
    var financial_log_desc: String? = null

}
