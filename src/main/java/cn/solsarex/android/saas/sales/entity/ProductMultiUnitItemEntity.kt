/*
 * Serializable form of a product unit. It has the price, commission, level and conversion fields
 * but not the stock-calibration counts, and it is created through one of two constructors.
 */
package cn.solsarex.android.saas.sales.entity

import java.io.Serializable

class ProductMultiUnitItemEntity : Serializable {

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
     * 表示单位之间进制关系（主库存单位＝该单位×进制）
     */
    var relation_master: String? = null

    /**
     * 表示单位之间进制关系（上级单位＝该单位×进制）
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
     * Only last_unit_name is set here; every other field starts as null.
     */
    constructor(last_unit_name: String?) {
        this.last_unit_name = last_unit_name
    }

    /**
     * The second argument is written to last_unit_name, so name stays null after this constructor
     * runs.
     */
    constructor(unit_id: String?, name: String?) {
        this.unit_id = unit_id
        last_unit_name = name
    }


}
