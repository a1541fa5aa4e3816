package cn.solsarex.android.saas.sales_only.entity

import java.io.Serializable

/**
 * Every switch here is a nullable String, not a Boolean, so callers compare text values and must
 * treat null as unset.
 */
class ShopSetEntity : Serializable {
    /**
     * 创建人可以删除他人单据
     */
    var is_sell_open_pay_other: String? = null

    /**
     * 开启代销模式
     */
    var is_sell_open_agent_other: String? = null

    /**
     * 代销记录不可修改手续费和金额
     */
    // Kotlin callers use the JVM accessor names (set_x / is_x) as functions; @JvmName keeps the
    // property accessors apart from them.
    @get:JvmName("getIs_fee_can_change") var is_fee_can_change: String? = null
    fun is_fee_can_change(): String? = is_fee_can_change

    /**
     * 销售查看历史采购价、零售价
     */
    var is_show_sell_history: String? = null

    /**
     * 销售查看手续费金额
     */
    @get:JvmName("getIs_show_sell_fee") var is_show_sell_fee: String? = null
    fun is_show_sell_fee(): String? = is_show_sell_fee

    /**
     * 开单显示客户欠款
     */
    var is_show_owed_amount: String? = null

    /**
     * 开单显示客户风险额度
     */
    var is_show_risk_amount: String? = null

    /**
     * 出库单隐藏非批次商品
     */
    var is_hides_non_batch_product: String? = null

    /**
     * 手续费类型：0 单价 1 用总金额 2 用总数量 5固定费用
     */
    var fee_type: String? = null

    /**
     * 显示结算账期
     */
    var is_show_payment_days: String? = null

    /**
     * 销售单取消销售同时取消库存
     */
    var no_batch_cancel_stock: String? = null

    /**
     * 开单显示客户返利
     */
    var is_show_rebate: String? = null

    /**
     * 销售员是否只能看自己的销售、退款、回款、进货单据
     */
    var is_only_seller_history: String? = null

    /**
     * 商铺ID
     */
    var shop_id: String? = null
}
