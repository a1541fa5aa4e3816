/*
 * Serializable search filter whose date range is set, on each construction, from
 * TimeUtil.getPastDate(29) through TimeUtil.getDate().
 */
package cn.solsarex.android.saas.sales_only.entity

import cn.solsarex.android.saas.sales_only.util.TimeUtil

import java.io.Serializable

class CarServiceOrderListSearchEntity : Serializable {

    var platform_type: String? = null

    var time_type: String? = null //时间类型

    var start_date: String? = TimeUtil.getPastDate(29) //开始时间

    var end_date: String? = TimeUtil.getDate()      //结束时间

}
