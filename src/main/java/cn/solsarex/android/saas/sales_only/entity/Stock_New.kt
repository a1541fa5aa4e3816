/*
 * Holds one stock line for a product in a warehouse, mapped to and from JSON through Gson, where
 * @SerializedName renames the keys package, is_fixed and is_sell. Weight, package count and cost
 * are kept as strings, and yes/no flags as "0"/"1" strings that the two computed properties turn
 * into booleans. isAgent is true when ifSell is "1" or when NumberUtils.toInt gives a value above
 * zero for agent_sell_id, so either field can mark the stock as agent-sold.
 */
package cn.solsarex.android.saas.sales_only.entity

import cn.solsarex.android.common.util.NumberUtils
import cn.solsarex.android.saas.sales.entity.ProductMultiUnitItemEntity

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Most fields default to an empty string rather than null, so callers can read them without null
 * checks. board_number, source_code, the display strings, unit_list and the ids at the end are the
 * nullable ones.
 */
class Stock_New : Serializable {
    /**
     * 仓库id
     */
    var warehouse_id = ""
    /**
     * 编码
     */
    var product_id = ""
    /**
     * 重量
     */
    var weight = ""
    /**
     * 袋数
     */
    @SerializedName("package")
    var package_ = ""
    /**
     * 成本
     */
    var cost_price = ""
    /**
     * 批次
     */
    var batch_number = ""
    /**
     * 代仓库操作的id
     */
    var agent_sell_id = ""
    /**
     * 床位
     */
    var board_number: String? = null
    /**
     * 归属商铺
     */
    var owner_id = ""
    /**
     * 货品商品
     */
    var sku = ""
    /**
     * 别名
     */
    var define_name = ""
    /**
     * 货品名称
     */
    var name = ""
    /**
     * 图片地址
     */
    var img_url = ""
    /**
     * 是否定量。1：是 0：不是
     */
    @SerializedName("is_fixed")
    var if_fixed = ""
    /**
     * 产地
     */
    var source_code: String? = null
    /**
     * 商铺名称
     */
    var owner_name = ""
    /**
     * 是否代卖：0-否 1-是
     */
    @SerializedName("is_sell")
    var ifSell = "0"

    var stock_package_show: String? = null

    var package_unit_name: String? = null

    /**
     * 商品状态（正常：0， 禁用：-1)
     */
    var status = "0"

    /**
     * 商品单位
     */
    var unit_list: ArrayList<ProductMultiUnitItemEntity>? = null

    var isCheck = false

    var sell_booking_package_show: String? = null
    var stock_id: String? = null
    var is_merge: String? = null           // 开户 是否合并货品
    var is_agent_merge: String? = null    // 代卖入库接口  合并货品
    /**
     * 是否为定量
     */
    val isFixed: Boolean
        get() = if_fixed == "1"
    /**
     * 是否为代卖
     */
    val isAgent: Boolean
        get() = ifSell == "1" || NumberUtils.toInt(agent_sell_id) > 0
}
