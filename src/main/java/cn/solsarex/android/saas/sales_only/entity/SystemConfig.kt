/*
 * Holds sales-side settings as flags and codes in string fields, so callers compare them against
 * literals such as "0" or "1". Only the two weight-unit fields have a default, "0", which means
 * jin until a value arrives. Every other setting is null when it is absent.
 */
package cn.solsarex.android.saas.sales_only.entity

import java.io.Serializable

/**
 * 销售相关配置的实体类
 */
class SystemConfig : Serializable {
    /**
     * 销售精度
     */
    var precision: String? = null
    var is_overcharge_to_init: String? = null
    /**
     * 开单是否包含皮重，开，不开
     */
    var sell_tare: String? = null
    /**
     * 开启加给
     */
    var sell_metarial: String? = null
    /**
     * 开启加扣款
     */
    var buy_metarial: String? = null


    var hand_user_sell_auth: String? = null
    var custom_shop_auto_assignment: String? = null
    var is_online_pay: String? = null
    var rounding_type: String? = null
    var rounding_method: String? = null
    var is_open_tax: String? = null      // 是否显示税点
    var is_open_fixed_weight: String? = null    // 是否定量
    var is_settle_price: String? = null        // 市场结算单价
    var tax_rounding_method: String? = null
    /**
     * Here 1 means the weight is editable and 0 means it is fixed, the reverse of a plain on/off
     * flag.
     */
    var is_agent_product_auto_weight: String? = null  // 货品的重量是否写死  1-重量不写死；0-重量写死
    var is_open_board: String? = null   // 是否开启床位
    var is_open_buy_complain: String? = null
    var sell_weight_unit: String = "0" // 售出商品重量单位 0 斤 1 公斤
    var buy_weight_unit: String = "0"  // 采购入库重量单位 0 斤 1 公斤
    var tax_precision: String? = null      // 税点开启后显示：0-取整，1-2位小数点，2-3位小数点
    var sell_template_id: String? = null   // 打印模板 1、款项集合 2、多单合一以人为中心 3、多单合一以商品为中心
    var commission: String? = null
    var product_level_state: String? = null // 货品等级
    var sell_return_auto_loss: String? = null // 退货单默认启用换货明细
    /**
     * Here 0 means merge and 1 means keep separate.
     */
    var stock_batch_merge: String? = null     // 开户：是否合并货品  0：合并，1：不合并
}
