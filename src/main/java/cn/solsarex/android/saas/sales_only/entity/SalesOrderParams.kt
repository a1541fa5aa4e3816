/*
 * Holds the fields of a sales order request as a mutable bag of nullable strings and lists, which
 * Gson maps by property name except where @SerializedName renames a key. Money, dates, ids and
 * flags are all kept as strings, so no parsing or validation happens here. Callers fill the
 * properties in any order before the object is serialized, and nested lists carry product lines,
 * extra fees, images and material boxes.
 */
package cn.solsarex.android.saas.sales_only.entity

import com.google.gson.annotations.SerializedName

class SalesOrderParams {
    var account_id: String? = null              //账户ID     accountId
    /**
     * Starts as an empty list rather than null, so product lines can be appended right away.
     */
    var products: ArrayList<GoodItemParams> = arrayListOf()
    var tdate: String? = null                   //交易日期    transactionDate
    var warehouse_id: String? = null            //仓库ID     storeId
    var total_amount: String? = null            //成交总额    tradeAmount
    var received_amount: String? = null         //实收金额
    var delivery_user_id: String? = null        //配送司机    deliveryUserId
    var account_type_id: String? = null         //员工账户    staffAccountId
    var tax_amount: String? = null              //税额    taxAmount
    var custom_id: String? = null               //客户ID    clientId
    var entrance_no: String? = null             //楼层号码    floor
    var discount_type: String? = null           //折扣类型    type
    var discount_value: String? = null          //折扣金额
    var sell_id: String? = null
    var pay_type:String? = null             //  收款方式
    // Kotlin callers use the JVM accessor names (set_x / is_x) as functions; @JvmName keeps the
    // property accessors apart from them.
    @set:JvmName("setIs_fifo") var is_fifo: String? = null              //  是否按成本清账
    /**
     * Plain setter that writes the same field as the is_fifo property; set_batch_fifo and
     * set_online_order below follow the same pattern.
     */
    fun set_fifo(value: String?) { is_fifo = value }
    @set:JvmName("setIs_batch_fifo") var is_batch_fifo: String? = null
    fun set_batch_fifo(value: String?) { is_batch_fifo = value }
    var precision: String? = null            // 精度运算
    var rounding_method: String? = null     // 抹零方法
    var rounding_type: String? = null
    var state: String? = null               // 订单状态
    var agent_other_amount: List<AgentChargeFee>? = null      // 委托客户其它费用
    var sell_other_amount: List<AgentChargeFee>? = null       // 销售开单其它费用
    var is_set_weight_zero: String? = null       // 是否清零
    /**
     * Serialized under the key "choose", not chooseList.
     */
    @SerializedName("choose")
    var chooseList:List<SalesOrder.Choose>? = null              // 员工隐藏拼成字段（开单页面，账户选择）

    /**
     * Serialized under the key is_can_edit_amount, so the if_ prefix exists only on the Kotlin
     * side.
     */
    @SerializedName("is_can_edit_amount")
    var if_can_edit_amount:String? = null      // 是否修改金额标记

    @get:JvmName("getIs_online_order") @set:JvmName("setIs_online_order") var is_online_order:String? = null      // 线上下单
    fun set_online_order(value: String?) { is_online_order = value }
    /**
     * Returns the same value as the is_online_order property getter.
     */
    fun is_online_order(): String? = is_online_order
    var note: String? = null
    var car_number: String? = null      //  车牌号

    var dm_order_id: String? = null
    var total_prepare_used_amount: String? = null
    var type: String? = null

    var voucher_img_url: ArrayList<UploadImageEntity>? = null

    var moreAccountFlag: String? = null     // 判断是否选择了多个收款方式

    /**
     * Non-null and defaults to "0", so the field has a value even when the caller never sets it;
     * approve below behaves the same way.
     */
    var delivery_status: String = "0"
    var floor_amount: String? = null

    var otherAmount:ArrayList<ExtraCharge>? = null

    var sell_user_id:String? =null

    var approve:String ="0"

    var total_service_amount:String? = null
    var metarials: ArrayList<PlasticBox>? = null

    var originalTotal:String? = null
    var originalGoodsTotal:String? = null

    var modify_order_content:String? = null
}
