/*
 * Pairs a list of Customer entries with a summary block of customer counts and receivable totals.
 * Gson fills Statistics from the "stat" object and maps its JSON keys onto the renamed fields, and
 * every count and amount stays a nullable string.
 */
package cn.solsarex.android.saas.sales_only.entity

import com.google.gson.annotations.SerializedName

class CustomerAmountsData : ListData<Customer>() {
    /**
     * Each field stays null when its key is missing from the response.
     */
    class Statistics {
        /** 累计客户 */
        @SerializedName("custom_count")
        var totalCount: String? = null

        /** 累计欠款 */
        @SerializedName("total_owed_count")
        var totalOwedCount: String? = null

        /** 累计欠款金额 */
        @SerializedName("total_amount_owed")
        var owedAmount: String? = null

        /** 累计欠款数 */
        @SerializedName("custom_owed_count")
        var owedCount: String? = null

        /** 今日收款 */
        var today_receipt_count: String? = null

        /** 今日收款金额 */
        var today_receipt_amount: String? = null

        /** 到期欠款合计金额 */
        var today_total_amount_owed: String? = null

        /** 到期欠款 */
        var today_total_owed_count: String? = null

        /** 预超期数 */
        @SerializedName("custom_warning_count")
        var warnCount: String? = null

        /** 成功超期数 */
        @SerializedName("custom_overdue_count")
        var totalOverdueCount: String? = null

        /** 到期数 */
        @SerializedName("custom_due_count")
        var totalDueCount: String? = null
    }

    /**
     * Null when the response has no "stat" object, so callers must handle a missing summary.
     */
    @SerializedName("stat")
    var statistics: Statistics? = null
    /**
     * Empty rather than null by default, so it can be read without a null check.
     */
    var keyword: String = ""
}
