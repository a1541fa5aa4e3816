/*
 * Combines summary statistics with a customer list for the owed-today view; both parts are
 * nullable, so callers must check each before use.
 */
package cn.solsarex.android.saas.sales_only.entity

/**
 * 客户管理今日欠款模块的客户列表实体
 */
class CustomTodayOweListData {


    var stat: Statistics? = null
    var customList: ArrayList<Customer>? = null

    /**
     * The two counts and the amount are kept as strings, so callers must parse them before doing
     * arithmetic.
     */
    class Statistics {
        /**
         * 全部客户数量
         */
        var totalCustomCount: String? = null
        /**
         * 今日总欠款客户数量
         */
        var totalOwedCount: String? = null
        /**
         * 今日总欠款金额
         */
        var todayOwedAmount: String? = null

    }
}
