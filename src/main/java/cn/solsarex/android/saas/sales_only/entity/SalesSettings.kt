package cn.solsarex.android.saas.sales_only.entity

/**
 * Switches are strings such as "0" or "1", never booleans, so compare by string value.
 */
class SalesSettings {
    var company_id: String? = null
    var is_set_weight_zero: String? = null
    // Kotlin callers use the JVM accessor names (set_x / is_x) as functions; @JvmName keeps the
    // property accessors apart from them.
    @set:JvmName("setIs_show_tip") var is_show_tip: String? = null
    fun set_show_tip(value: String?) { is_show_tip = value }
    var is_show_cart_tip: String? = null
    var set_id: String? = null
    var user_id: String? = null
    /**
     * Non-null fields keep their default when the payload omits them, which keeps feature switches
     * in a known state.
     */
    var product_self: String = "1"
    var product_agent: String = "1"  //代客下单
    var wharehouse: String = "1"
    var sell_metarial: String = "0"
    var other_amount: String = "0"
    var sell_tare: String = "0" //是否开启皮重 0-关闭 1-开启
    var more_tare: String = "0"  //是否开启多皮 0-不开启 1-开启
    var is_tare_copy_last_weight: String = "0"
    var product_discount: String = "0" //前台是否可以修改商品折扣率0-否 1-是
    var floor_amount: String = "1"
    var tdate: String = "0" //订单日期是否在前台允许修改
    var sell_commission_name: String? = null //销售提成名称
    var is_deleted: String = "0"  //是否开启删除
    var is_scan: String = "0"  //是否开启扫码下单
    var delivery_status_set: String = "0"  //是否开启配送功能 0-不开启 1-开启
    var sell_commission: String = "0"  //是否开启销售提成 0-不开启 1-开启
    var sell_user: String = "0"  //是否开启选择员工
    var car_number: String = "0"  // 是否开启车牌号 0-不开启 1-开启
    var is_show_entrance_no: String = "0" //是否开启订单分批 0:不开启 1开启
    var is_open_sound_search: String = "0"
    var is_single_product: String = "0"//是否开启同品同价累计数量，默认为0是未开启，1为已经开启状态
    var is_choose_product_first: String = "0" //是否开启选择商品时，先把商品选中再填数量
    var is_more_weight: String = "0"  ///是否开启多重量，默认为0是为不开启，1为已经开启
    var is_show_avg_weight: String = "0"  ///是否开启售价 0-按件 1-按斤 后台读 前台不需要动
    var is_open_sound_tips: String = "0" ////是否开启语音播放：1开启，0关闭
    @set:JvmName("setIs_can_edit_amount") var is_can_edit_amount: String = "0" ///是否开启修改订单金额：1开启，0关闭
    fun set_can_edit_amount(value: String) { is_can_edit_amount = value }
    var is_show_total_package: String = "1" ///是否显示总件数
    var is_show_total_weight: String = "1" ///是否显示总重量
    var is_choose_send_people: String = "0" //选择出货人
    var is_direct_print: String = "0" //直接打印
    var system_recommend_price ="0"//是否开启商品售价系统推荐功能 1-开启 0-关闭
    @set:JvmName("setIs_fifo") var is_fifo:String="0"//商品批次是否开启先进先出
    fun set_fifo(value: String) { is_fifo = value }
    var is_agent_sell_commission:String="1"//代客下单是否开启提成

    @set:JvmName("setIs_batch_fifo") var is_batch_fifo: String = "0" //是否开启先进先出 0否 1是
    fun set_batch_fifo(value: String) { is_batch_fifo = value }
    @set:JvmName("setIs_auto_weight") var is_auto_weight: String = "0" //是否自动称重 0否 1是
    fun set_auto_weight(value: String) { is_auto_weight = value }
    var is_show_batch_left: String = "0" //是否显示商品库存 0否 1是
    var is_show_category_left: String = "0" //是否显示商品分类库存 0否 1是
    /**
     * This flag alone defaults to an empty string, so a check against "0" and a check against "1"
     * both fail when it is absent.
     */
    var is_cancel_stock_judge: String = ""
    var is_show_preview: String = "0"
    var is_fix_agent_weight: String = "0"
    var is_show_product_category: String = "0"
    var is_show_usually_product: String = "0"
    /**
     * Only "0" and "1" are described; treat any other value deliberately.
     */
    var sell_mode:String="0"//0-店铺快捷销售， 1-客户开单模式
}
