/*
 * Holds one customer's account detail, including debt rules, owed and received totals, the latest
 * receipt and sale, binding info and a nested financial record list. Every field is a nullable
 * String, so absent values stay null and callers must parse numbers and flags themselves.
 */
package cn.solsarex.android.saas.sales_only.entity

class CustomBaseDetailEntity {
    var bill_cycle_unit: String? = null //账单周期单位 1.天 2.月 3 星期
    /**
     * Read with bill_cycle_unit, so a value of "30" with unit "1" describes a 30-day cycle, while
     * "-1" means no cycle whatever the unit.
     */
    var bill_cycle_val: String? = null //账单周期 -1表示没有周期
    var custom_id: String? = null
    var is_can_debt: String? = null// 0-不可欠款，1-可以欠款，2-自动审核
    var is_owed: String? = null
    var name: String? = null
    var over_due_num: String? = null// 逾期账本数量
    var owed_amount: String? = null//客户待还款金额
    var owed_num: String? = null //客户当前欠款账本数量
    var phone: String? = null
    var risk_amount: String? = null
    var total_owed_amount: String? = null
    var total_owed_num: String? = null//欠款账本总数
    var total_received_amount: String? = null
    var total_sell_amount: String? = null
    var warning_cycle_val: String? = null //开始预警的周期数 -1表示不设置
    var receipt_date_desc: String? = null
    var receipt_amount: String? = null
    var receipt_date: String? = null
    var receipt_id: String? = null
    var sell_date_desc: String? = null
    var sell_amount: String? = null
    var sell_date: String? = null
    var sell_id: String? = null
    var total_received_num: String? = null //累计收款次数
    var is_phone_consistent: String? = null //账号和商家电话是否一致,0:一致,1:不一致
    var left_risk_amount: String? = null // 剩余风险金
    var type_id: String? = null
    var type_name: String? = null
    var link_custom_id: String? = null// 绑定id
    var is_limit_owed: String? = null// 欠款超出数量限制，1不允许退货
    var is_shop_init_amount: String? = null // 期初数据状态，0-没有，1-有
    var link_custom_type: String? = null// 绑定id类型，1-总店，2-子店，3-普通客户
    var left_pre_amount: String? = null// 未结金额
    /**
     * Nested object holding a count and dated description lines; it stays null when the payload
     * leaves it out.
     */
    var financialList: CustomFinancialListEntity? = null //客户欠款金额记录

}
