/*
 * Holds one usage record: order number, handler name and creation time.
 */
package cn.solsarex.android.saas.sales_only.entity.recharges

class PackageUseRecordBean {
    var order_no: String? = null
    var deal_user_name: String? = null
    var create_time: String? = null
}
