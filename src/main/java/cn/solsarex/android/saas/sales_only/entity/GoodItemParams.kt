/*
 * Builds a copy of a GoodsItem for sending as sale parameters. init copies identity, batch,
 * weight, price and ownership fields one to one, then chooses the commission and sales fields from
 * the sell template setting and the item's ifFixed value. Gson writes ifFixed, ifSell and
 * packageValue under the keys is_fixed, is_sell and package. Until init runs, every field except
 * is_batch_sell is null.
 */
package cn.solsarex.android.saas.sales_only.entity

import cn.solsarex.android.saas.sales_only.util.SystemSettingsUtils
import cn.solsarex.android.saas.sales_only.util.TransformUtil

import com.google.gson.annotations.SerializedName

class GoodItemParams {
    var id: String? = null
    var product_id: String? = null
    var name: String? = null
    var agent_sell_id: String? = null
    var batch_number: String? = null
    @SerializedName("is_fixed")
    var ifFixed: String? = null
    var fixed_weight: String? = null
    /**
     * Starts as "0" and is overwritten by the item's value in init.
     */
    var is_batch_sell = "0"
    @SerializedName("is_sell")
    var ifSell: String? = null
    @SerializedName("package")
    var packageValue: String? = null
    var weight: String? = null
    var tare: String? = null
    var price: String? = null
    var amount: String? = null
    var custom_commission_unit: String? = null
    var custom_commission_unit_price: String? = null
    var settle_price: String? = null
    var remark: String? = null
    var unit_id: String? = null
    var product_level_id: String? = null
    var board_id: String? = null
    var owner_id: String? = null
    var custom_commission: String? = null
    var sell_commission: String? = null
    var is_need_sales: String? = null
    var compute_price_unit_id: String? = null
    var sales_number: String? = null
    var sales_price: String? = null
    var tax: String? = null
    var rebate_price: String? = null

    /**
     * Fields not named here keep their current values, so calling init twice on one object can
     * leave sales fields from an earlier item when the second call takes the else branch.
     */
    fun init(item: GoodsItem) {
        this.id = item.id
        this.product_id = item.product_id
        this.name = item.name
        this.agent_sell_id = item.agent_sell_id
        this.batch_number = item.batch_number
        this.ifFixed = item.ifFixed
        this.fixed_weight = item.fixed_weight
        this.is_batch_sell = item.is_batch_sell
        this.ifSell = item.ifSell
        this.packageValue = item.packageValue
        this.weight = item.weight
        this.tare = item.tare
        this.price = item.price
        this.amount = item.amount
        this.custom_commission_unit = item.custom_commission_unit
        this.custom_commission_unit_price = item.custom_commission_unit_price
        this.settle_price = item.settle_price
        this.remark = item.remark
        this.unit_id = item.unit_id
        this.product_level_id = item.product_level_id
        this.board_id = item.board_id
        this.owner_id = item.owner_id
        // Only when the sell template id is "2" and TransformUtil.isCalibration accepts
        // item.ifFixed are both commissions forced to "0", is_need_sales set to "1" and the
        // compute unit, sales number and sales price copied. In every other case the item's own
        // commissions are kept, is_need_sales becomes "0" and those three sales fields are not
        // touched.
        if ("2" == SystemSettingsUtils.getSellTemplateId() && TransformUtil.isCalibration(item.ifFixed)) {
            this.custom_commission = "0"
            this.sell_commission = "0"
            this.is_need_sales = "1"
            this.compute_price_unit_id = item.compute_price_unit_id
            this.sales_number = item.sales_number
            this.sales_price = item.sales_price
        } else {
            this.custom_commission = item.custom_commission
            this.sell_commission = item.sell_commission
            this.is_need_sales = "0"
        }
        // Copied in both branches, independent of the template check.
        this.tax = item.tax
        this.rebate_price = item.rebate_price
    }
}
