/*
 * Holds the search filter for an order list, and it is Serializable so it can be passed whole.
 * Both dates are worked out once, when the object is created.
 */
package cn.solsarex.android.saas.sales_only.entity.lujia

import cn.solsarex.android.common.util.DateUtils
import cn.solsarex.android.common.util.SpUtils

import java.io.Serializable

class OrderFilterParam : Serializable {
    var word: String? = null //搜索词
    var custom_id: String? = null //顾客id
    var custom_name: String? = null //顾客姓名
    var pay_type: String? = null //收款类型
    var pay_status: String? = null //付款状态
    var order_status: String? = null //审核状态
    /**
     * The default start is a date one month before the value stored under "sp_tdate", read and
     * written as yyyy-MM-dd.
     */
    var beginDate: String? = DateUtils.getBeforeMonthToday("yyyy-MM-dd",SpUtils.getString("sp_tdate"),"yyyy-MM-dd") //创建开始日期
    /**
     * The default end is the stored "sp_tdate" string itself, so the default range is one month
     * ending on that stored date.
     */
    var endDate: String? = SpUtils.getString("sp_tdate") //创建结束日期
    var audit_user_id:String? =null
    var audit_user_name:String? =null
}
