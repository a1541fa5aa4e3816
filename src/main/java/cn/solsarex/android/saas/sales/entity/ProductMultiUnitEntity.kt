/*
 * Holds one measurement unit of a product as plain mutable fields. It covers the unit's prices and
 * commission, its conversion factors to the parent unit and the master stock unit, the quantity
 * still returnable and the stock-calibration counts.
 */
package cn.solsarex.android.saas.sales.entity

/**
 * Every field is a nullable string, including prices and conversion factors, so callers must parse
 * them and handle null or non-numeric values themselves.
 */
class ProductMultiUnitEntity {

    /**
     * 计量单位的id
     */
    var unit_id: String? = null

    /**
     * 计量单位的名称
     */
    var name: String? = null

    /**
     * 该单位的单价
     */
    var price: String? = null

    /**
     * 该单位的推荐价格
     */
    var suggest_price: String? = null

    /**
     * 该单位的提成
     */
    var commission: String? = null

    /**
     * 上级单位名称
     */
    var last_unit_name: String? = null

    /**
     * 表示几级单位（一级、二级[xx×商品一级单位名称]）
     */
    var level: String? = null

    /**
     * 表示单位之间进制关系（主库存单位=该单位×进制）
     */
    var relation_master: String? = null

    /**
     * 表示单位之间进制关系（上级单位=该单位×进制）
     */
    var relation_value: String? = null

    /**
     * 剩余可退货数量
     */
    var can_return_num: String? = null

    /**
     * 成本价
     */
    var cost_price: String? = null

    /**
     * 校准-账面库存
     */
    var number: String? = null

    /**
     * 校准-实际数量
     */
    var check_number: String? = null

    /**
     * 单位变动
     */
    var change_number: String? = null

    /**
     * 没变动前库存
     */
    var before_number: String? = null

}
