/*
 * Carries two name strings for lower-limit stock warnings, one per control kind.
 */
package cn.solsarex.android.saas.sales_only.entity

class GoodWarnEntity {
    /** 字符串，管制在库下限正在提示出库名字  */
    var lowerWarningLimitOutName: String? = null
    /** 字符串，非管制在库下限正在提示出库名字  */
    var lowerWarningNoLimitOutName: String? = null
}
