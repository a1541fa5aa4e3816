/*
 * One sale row in a batch trace query; text fields default to empty strings and isSelect starts
 * false.
 */
package cn.solsarex.android.saas.sales_only.entity

import java.io.Serializable

/**
 * 查询批量溯源实体类
 */
class TraceList : Serializable {
    var sell_id = ""
    var trace_no = ""    //交易单据编码
    var custom_id = ""
    var total_amount = ""
    var custom_name = ""
    var sell_user_name = ""
    var create_time = ""
    var product_names = ""
    var product_name = ""
    var isSelect = false //商品是否被选中
}
