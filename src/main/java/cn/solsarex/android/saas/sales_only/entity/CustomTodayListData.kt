package cn.solsarex.android.saas.sales_only.entity

/**
 * 客户管理今日收款模块的客户列表实体
 */
class CustomTodayListData : ListData<Customer>() {
    /**
     * 今日总收款客户数量
     */
    var total_custom_count: String? = null
    /**
     * 今日总收款金额
     */
    var total_receipt_amount: String? = null
    /**
     * 今日总收款次数
     */
    var total_receipt_count: String? = null

}
