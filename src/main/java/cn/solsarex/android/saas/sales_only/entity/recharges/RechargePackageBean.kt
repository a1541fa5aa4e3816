/*
 * price and the counts stay strings as sent; experience and checked both start false.
 */
package cn.solsarex.android.saas.sales_only.entity.recharges

/**
 * A package on sale in the voucher centre; experience marks a free trial; checked is the
 * on-screen choice.
 */
class RechargePackageBean {
    var service_id: String? = null
    var price: String? = null
    var experience: Boolean = false
    var checked: Boolean = false
    // What the package holds, as RechargeRecordBean counts it (shown by RechargePackageAdapter).
    var sign_num: String? = null
    var certification_num: String? = null
}
