/*
 * Holds a list of customer documents together with the server's totals for that customer. The JSON
 * keys init, metarial and stat are mapped onto renamed properties. Every amount and count arrives
 * as a nullable string.
 */
package cn.solsarex.android.saas.sales_only.entity

import com.google.gson.annotations.SerializedName

class CustomerDocData : ListData<CustomerDoc>() {
    var last_share_time: String? = null

    var amount: String? = null//已收
    @SerializedName("init")
    var init: CustomerDoc? = null
    @SerializedName("metarial")
    var box: Box? = null
    @SerializedName("stat")
    var statistics: Statistics? = null

    class Box {
        var total: String? = null//总计
        var owed: String? = null//待还
        /**
         * Because return is a Kotlin keyword, the property is named returnX and the annotation
         * keeps the JSON key.
         */
        @SerializedName("return")
        var returnX: String? = null//已退还
    }

    /**
     * Each value is a string that must be parsed before use in arithmetic, and it stays null when
     * the key is absent.
     */
    class Statistics {
        var total_count: String? = null//总单数

        var total_due_count: String? = null//未到期单数
        var total_due_amount: String? = null//未到期总额
        var total_over_due_count: String? = null//过期单数
        var total_over_due_amount: String? = null//过期总额

        var amount_receivable: String? = null//应收
        var amount_received: String? = null//已收
        var amount_owed: String? = null//往来欠款
        var discount_amount: String? = null//优惠金额
        var amount_prepare: String? = null//预收

        var total_amount_owed: String? = null//总计欠款 = 业务往来 + 箱型往来
        var link_custom_type: String? = null//箱型往来类型

        var un_used_prepare_count: String? = null//未使用的预收单
        var un_used_prepare_amount: String? = null//未使用的预收金额
    }
}
