/*
 * Describes a sales return order with its totals, payment state, warehouse, reason, images,
 * materials and returned product lines. Being Serializable, it needs every nested type it holds to
 * be serializable as well. Two helpers derive display text: a weight with its unit, and a status
 * label.
 */
package cn.solsarex.android.saas.sales_only.entity

import cn.solsarex.android.saas.sales_only.util.UnitUtils

import java.io.Serializable

// 退货单
class SalesOrderReturn: Serializable {
    var return_id: String? = null    // 退货单id
    var order_no: String? = null     // 退货单号
    var custom_name: String? = null
    var custom_id: String? = null
    var shop_name: String? = null

    var warehouse_name: String? = null
    var total_amount: String? = null
    var total_reduce_amount: String? = null

    var pay_state_text: String? = null
    var paid_amount: String? = null  // 已付
    var total_owed: String? = null   // 未付
    var owed_amount: String? = null

    var create_time: String? = null
    var state: String? = null   // 状态：草稿=草稿；待审核=待审核/审核中；已退货=已退货；已撤销=已撤销/已取消；撤销待审核=撤销待审核,
    var tdate: String? = null   // 退货日期

    var warehouse_id: String? = null // 仓库Id(关联查询)
    var account_name: String? = null//账户名称
    var account_id: String? = null
    var note: String? = null
    var reason_id: String? = null
    var define_reason: String? = null
    var create_user_name: String? = null
    var create_user_id: String? = null
    var sell_id: String? = null
    var total_weight: String? = null        // 总称重
    var total_package: String? = null       // 总包装数（关联查询）
    var materials: List<PlasticBox>? = null
    var images: List<UploadImageEntity>? = null            // 退货单图片（关联查询）
    /**
     * Defaults to an empty list, and reason, sell_user_name and trace_no default to empty strings,
     * so these start out non-null.
     */
    var products: List<GoodsReturnItem> = arrayListOf()
    var actions: List<String>? = null
    var reason: String = ""
    var sell_user_name: String = ""
    var trace_no: String = ""

    /**
     * Passes the raw total_weight string to UnitUtils.getWeightWithUnit on each read, so it
     * reflects later changes to total_weight.
     */
    val totalWeightWithUnit: String? get() {
        return UnitUtils.getWeightWithUnit(total_weight)
    }

    /**
     * Reads the code passed in, not this object's state field; for example "7" gives 已撤销, while
     * null or an unlisted code such as "5" gives an empty string.
     */
    fun getStatus(state: String?): String {
        var status = ""
        when (state) {
            "0" -> status = "已退货"
            "1" -> status = "待审核"
            "2" -> status = "撤销"
            "3" -> status = "草稿"
            "7" -> status = "已撤销"
            "8" -> status = "撤销待审核"
        }
        return status
    }
}
