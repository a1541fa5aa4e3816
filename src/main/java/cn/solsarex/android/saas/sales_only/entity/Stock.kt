/*
 * Stock holds one stock row whose fields are mostly strings filled by Gson, with SerializedName
 * mapping the JSON is_* and package keys onto the if* and packageValue properties. The Boolean
 * properties turn the string flags into checks that compare against "1". isAgent and the two FIFO
 * checks sort a row into agent-sold or self-owned stock, and the two queryIndex methods use that
 * split to find the same row in another list. Weight getters format through UnitUtils, while
 * displayWeight scales the raw value by Constant.WEIGHT_UNIT.
 */
package cn.solsarex.android.saas.sales_only.entity

import android.text.TextUtils
import cn.solsarex.android.common.util.NumberUtils
import cn.solsarex.android.common.util.StringUtils
import cn.solsarex.android.saas.sales.entity.ProductMultiUnitItemEntity
import cn.solsarex.android.saas.sales_only.Constant
import cn.solsarex.android.saas.sales_only.util.UnitUtils
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class Stock : Serializable {

    var product_id = ""
    var name = ""
    var product_name = ""
    var cat_id = ""
    var container_no = ""
    @SerializedName("is_fixed")
    var ifFixed: String = "1"
    @SerializedName("is_tare")
    var ifTare: String = "0"
    @SerializedName("is_sell")
    var ifSell: String = "0"
    var fixed_weight: String = "0"
    var sku = ""
    var price_unit = ""
    var img_url = ""
    var price: String = "0"
    var create_time = ""
    var owner_name = ""
    var agent_sell_id = ""
    var quantity = ""
    var weight = ""
    var props_name = ""
    var pic_urls = ""
    var warn_number_low = ""
    var area_id = ""
    var category_id = ""
    var amount = ""
    var product_history_price: String? = null
    var cost_price = ""
    @SerializedName("package")
    var packageValue: String = "0"
    var total_stock = ""
    var total_weight = ""
    var custom_commission_unit = ""
    var custom_commission = "0"
    @SerializedName("is_stock_warning")
    var ifStockWarning: String = "0"
    var warn_number_top = ""
    var buy_commission = ""
    var sell_commission = ""
    // Kotlin callers use the JVM accessor names (set_x / is_x) as functions; @JvmName keeps the
    // property accessors apart from them.
    @get:JvmName("getIs_board") var is_board: String? = null
    fun is_board(): String? = is_board
    var board_id: String? = null
    var board_number: String? = null
    // Gson may leave this null, so the getter falls back to an empty string
    var batch_number: String = ""
        get() = field ?: ""
    var cost_warning_type: String? = null
    var cost_warning_percent: String? = null
    var cost_warning_price: String? = null
    var tax: String? = null
    var cat_name = ""
    var rebate_price: String? = null
    var settle_price: String? = null
    var supplier_id: String? = null
    var supplier_name: String? = null
    var buy_user_id: String? = null
    var buy_user_name: String? = null
    var suggest_price: String? = null
    var metarial_info: CommonPlasticBasketEntity? = null
    var judge_stock_is_empty: String? = null
    var multi_unit_name: String? = null
    var package_unit_name: String? = null
    var product_level_id: String? = null
    var product_level_name: String? = null
    var product_level_price: String? = null
    var product_level_state: String? = null
    var first_number: String? = null
    var second_number: String? = null
    var define_name: String? = null
    var default_sell_unit: String? = null
    var owner_id: String = ""
    @get:JvmName("getIs_finish") var is_finish:String = "0"
    fun is_finish(): String = is_finish
    var source_code: String? = null

    var is_cost_warning: String? = null

    var stock_list: List<StockWarehouse>? = null

    var lower_warning_limit_out: String? = null
    var product_history_price_unit: String? = null
    @get:JvmName("getIs_batch_sell") var is_batch_sell:String = "0"
    fun is_batch_sell(): String = is_batch_sell
    var stock_package_show:String? = null
    /**
     * Starts as an empty list rather than null, so callers can add units to a new Stock straight
     * away.
     */
    var unit_list=ArrayList<ProductMultiUnitItemEntity>()
    var product_level=ArrayList<GoodLevelEditEntity>()

    var useExternalSuggestPrice = false

    val isFixed: Boolean
        get() = ifFixed == "1"

    val isTare: Boolean
        get() = ifTare == "1"


    // Callers use both the property and the call form; @JvmName keeps their JVM names apart.
    val isAgent: Boolean @JvmName("isAgentValue") get() = isAgent()
    val isAgentFifo: Boolean @JvmName("isAgentFifoValue") get() = isAgentFifo()
    val isSelfFifo: Boolean @JvmName("isSelfFifoValue") get() = isSelfFifo()

    fun isAgent():Boolean{
        // True when ifSell is "1" or agent_sell_id parses to a positive number: ifSell "0" with
        // agent_sell_id "12" still counts as agent stock.
        return ifSell=="1"||NumberUtils.toInt(agent_sell_id) > 0
    }

    fun isAgentFifo():Boolean{
        // Narrower than isAgent: it needs ifSell "1" and agent_sell_id to be exactly the string
        // "0", so an empty id gives false.
        return ifSell=="1"&&agent_sell_id=="0"
    }

    fun isSelfFifo():Boolean{
        // An empty is_batch_sell counts as false, and only "1" gives true.
        return if(!TextUtils.isEmpty(is_batch_sell))is_batch_sell=="1" else false
    }

    val fixedWeightWithUnit: String
        get() = UnitUtils.getWeightWithUnit(fixed_weight)

    val weightWithUnit: String
        get() = UnitUtils.getWeightWithUnit(weight)

    val weightBuyWithUnit: String
        get() = UnitUtils.getWeightBuyWithUnit(weight)


    val isStockWarning: Boolean
        get() = ifStockWarning == "1"

    // The weight is doubled unless WEIGHT_UNIT is 1
    fun displayWeight(): Float {
        var weight = 0F
        if (StringUtils.isNotBlank(this.weight)) {
            // Any non-blank text that is not a number makes toFloat throw NumberFormatException.
            // For example, "2.5" with WEIGHT_UNIT 2 returns 5.0, while a blank weight returns 0.
            weight = this.weight.toFloat()
            if (Constant.WEIGHT_UNIT != 1){
                weight *= 2
            }
        }
        return weight
    }

    fun queryIndexFormItemList(list:List<GoodsItem>):Int{
        // -1 is returned when no entry matches.
        var index = -1

       // Only entries with the same product_id are checked. Agent rows match on container_no and
       // non-agent rows on batch_number, so an agent row never matches a non-agent one. Every
       // match overwrites index, so the result comes from the last match found.
       list.filter { it.product_id == product_id }.forEach {
           if(it.isAgent()&&isAgent()){
               if (it.container_no==container_no){
                   index = list.indexOf(it)
               }
           }else if(!it.isAgent()&&!isAgent()){
               if (it.batch_number==batch_number){
                   index = list.indexOf(it)
               }
           }
       }

        return index
    }

    fun queryIndexFormStockList(list:List<Stock>):Int{
        var index = -1

        // This uses the same matching rules as queryIndexFormItemList but applies them to Stock
        // rows. Stock does not override equals, so indexOf finds the matching object itself.
        list.filter { it.product_id == product_id }.forEach {
            if(it.isAgent()&&isAgent()){
                if (it.container_no==container_no){
                    index = list.indexOf(it)
                }
            }else if(!it.isAgent()&&!isAgent()){
                if (it.batch_number==batch_number){
                    index = list.indexOf(it)
                }
            }
        }

        return index
    }
}
