package cn.solsarex.android.saas.sales_only.entity

import java.io.Serializable

/**
 * Flags are strings holding codes such as "1" and "2", not booleans, so compare them as strings;
 * only is_first, is_work and return_status are real booleans.
 */
class WorkSetting : Serializable {

    var has_desk = ""        // 是否有餐桌，1:有餐桌；2:无餐桌
    var stock_set = ""       // 库存联动设置，1:自动更新库存；2:手动更新库存
    var tdate_set = ""       // 交易日期设置：1，开单后自动确认开单日期；2，开单后提示确认开单日期
    var print_remark: String? = null  // 打印备注
    var print_set = ""       // 自动打印设置：1，自动打印；2，不自动打印
    var print_level_set: String? = null  // 打印等级 1为完整单据，2为一联式，3为二联式
    var print_tare_set: String? = null   // 打印皮重 1为打印，2不打印
    var print_serial: String? = null     // 打印流水号 1为打印，2不打印
    var print_num = ""       // 打印份数
    var open_id = ""         // 工作台ID
    var open_date = ""       // 开台时间
    var work_long = ""       // 工作时长（0为未开台）
    var printer_type: String? = null // 打印机类型 1 为蓝牙 2
    var print_commission_set = ""               // 销售佣金
    var print_price_set = ""                    // 商品单价
    var print_total_set = ""
    var print_batch_set = ""
    var print_owner_set = ""
    var print_source_set = ""                   // 打印溯源码：1 打印

    /**
     * Initialised as empty lists so header and footer loops need no null check.
     */
    var print_head_set = ArrayList<String>()
    var print_foot_set = ArrayList<String>()

    var is_show_product_short_name: String? = null
    var is_first = false  // true为首次开台
    var is_work = false   // true为开台
    var is_fifo = ""  //是否更新批次   1为是
    var return_status = false  // 退单是否显示在当前作业台
    var is_merge_goods:String = ""  // 是否提取同一批次的货品再次开单时清空，1为是
}
