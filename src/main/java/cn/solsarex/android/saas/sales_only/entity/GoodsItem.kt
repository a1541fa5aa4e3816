/*
 * Holds one goods line of a sales document as Gson-mapped, Serializable string fields, and derives
 * display strings and money totals from them on each read. Quantities, weights, prices and
 * commissions stay as strings and are parsed through NumberUtils inside every getter, so totals
 * follow the current field values. The fixed and agent flags steer the arithmetic. Fixed or
 * multi-unit items are priced by package count and others by net weight (weight minus tare). Agent
 * items use custom_commission and others use sell_commission. The init overloads fill an item from
 * user input or from a Stock record, and equality keys on product, batch and container.
 */
package cn.solsarex.android.saas.sales_only.entity

import android.text.TextUtils

import cn.solsarex.android.common.util.NumberUtils
import cn.solsarex.android.saas.sales.entity.ProductMultiUnitItemEntity
import cn.solsarex.android.saas.sales_only.util.BeanUtils
import cn.solsarex.android.saas.sales_only.util.NumberUtil
import cn.solsarex.android.saas.sales_only.util.SystemSettingsUtils
import cn.solsarex.android.saas.sales_only.util.TransformUtil
import cn.solsarex.android.saas.sales_only.util.UnitUtils

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class GoodsItem : Serializable {
    var agent_sell_id: String? = null // 产品来源于哪个委托销售单
    @SerializedName("is_fixed")
    var ifFixed: String? = null // 是否按包出售，"1"表示按包出售
    var print_remark: String? = null
    var is_need_sales: String? = null  //1 先卖后算
    var compute_price_unit_id: String? = null
    var compute_price_unit_name: String? = null
    var sales_number: String? = null
    var sales_price: String? = null
    var product_level_name: String? = null
    var source_code: String? = null
    var is_cost_warning: String? = null // 毛利预警
    var cost_warning_type: String? = null // 毛利预警方式：1百分比，2固定金额
    var cost_warning_percent: String? = null // 毛利预警百分比
    var cost_warning_price: String? = null // 毛利预警固定金额
    var lower_warning_limit_out: String? = null // 最低限价
    var is_board: String? = null
    var board_id: String? = null
    var board_number: String? = null
    var sold_price: String? = null // 已售价格
    var unit_level: String? = null // 单位级别：1.主单位、2.第2级单位、3.第3级单位、4.第4级单位
    var id: String? = null
    var product_id: String? = null
    var name: String? = null
    var define_name: String? = null
    var short_name: String? = null
    var cat_name: String? = null
    var img_url: String? = null
    var warehouse_id: String? = null
    var area_name: String? = null

    /**
     * Non-null so that hashCode can hash it directly; it is one of the three equality keys.
     */
    var batch_number: String = ""//产品的批次号
    var before_price: String? = null

    // 是否委托销售，"1"表示委托
    @SerializedName("is_sell")
    var ifSell: String? = null

    /**
     * An item counts as consigned when flagged by is_sell or tied to a consignment order id above
     * 0.
     */
    // Callers use both the property and the call form; @JvmName keeps their JVM names apart.
    val isAgent: Boolean
        @JvmName("isAgentValue") get() = ifSell == "1" || NumberUtils.toInt(agent_sell_id) > 0
    fun isAgent() = isAgent

    /**
     * True only when is_sell is "1" and agent_sell_id is exactly the string "0"; a null or empty
     * id does not qualify.
     */
    val isAgentFifo: Boolean
        @JvmName("isAgentFifoValue") get() = ifSell == "1" && agent_sell_id == "0"
    fun isAgentFifo() = isAgentFifo

    /**
     * True only when is_batch_sell is "1".
     */
    val isSelfFifo: Boolean
        get() = !TextUtils.isEmpty(is_batch_sell) && is_batch_sell == "1"

    var is_batch_sell = "0" //是否标记为批次出售 1==标记了

    /**
     * Non-null third equality key alongside product_id and batch_number.
     */
    var container_no: String = "" // 箱号

    var owner_name: String? = null
    var owner_id: String? = ""//货主ID

    val isFixed: Boolean
        @JvmName("isFixedValue") get() = ifFixed == "1"
    fun isFixed() = isFixed

    var package_unit_name: String? = null
    var default_sell_unit: String? = null
    var unit_id: String? = null
    var unit_name: String? = null

    var fixed_weight: String? = null //固定单位重量

    var custom_commission_unit_price: String? = null
    var sell_commission: String? = null
    var buy_commission: String? = null
    var owner_commission_unit: String? = null
    var owner_commission: String? = null
    var metarial_info: CommonPlasticBasketEntity? = null//关联的周转箱
    var multi_unit_name: String? = null

    // 加价金额
    var rebate_amount: String? = null
    // 加价单价
    var rebate_price: String? = null
    var tax_amount: String? = null
    var tax: String? = null
    var amount_have_tax_without_discount: String? = null // 不带优惠的含税金额
    var amount_have_tax: String? = null

    var return_unit_list: MutableList<ProductMultiUnitItemEntity>? = null
    // 最大可退金额
    var max_return_amount: String? = null
    // 最大可退重量
    var max_return_weight: String? = null
    // 最大可退件数
    var max_return_package: String? = null
    // 最大可退数量
    var max_return_sales_number: String? = null


    /**
     * Each *WithUnit string getter passes the raw field, plus the fixed flag where prices are
     * involved, to UnitUtils for formatting; the Buy variants use UnitUtils' separate buy
     * formatters.
     */
    val priceSettleWithUnit: String
        get() = UnitUtils.getPriceWithUnit(isFixed, settle_price)

    val priceSoldWithUnit: String
        get() = UnitUtils.getPriceWithUnit(isFixed, sold_price)

    val priceWithUnit: String
        get() = UnitUtils.getPriceWithUnit(isFixed, price)

    val priceBuyWithUnit: String
        get() = UnitUtils.getPriceBuyWithUnit(isFixed, price)

    val weightWithUnit: String
        get() = UnitUtils.getWeightWithUnit(weight)

    val netWeightWithUnit: String
        get() {
            // Net weight is gross weight minus tare, e.g. weight "12.5" and tare "0.5" give 12.0,
            // which is formatted as "12.0".
            val netWeight = NumberUtils.toDouble(weight) - NumberUtils.toDouble(tare)
            return UnitUtils.getWeightWithUnit(netWeight.toString())
        }

    /**
     * Despite the name this returns the unformatted net weight as a Double, the same difference
     * netWeightWithUnit formats.
     */
    val tareWeightWithUnit: Double
        get() = NumberUtils.toDouble(weight) - NumberUtils.toDouble(tare)

    val weightBuyWithUnit: String
        get() = UnitUtils.getWeightBuyWithUnit(weight)

    /**
     * Returns maxWeight unchanged when the kg setting is on and doubled otherwise, e.g. 30.0
     * becomes 60.0.
     */
    val maxWeightWithUnit: Double
        get() = if (SystemSettingsUtils.isOpenKg()) {
            maxWeight
        } else {
            maxWeight * 2
        }

    val tareWithUnit: String
        get() = UnitUtils.getWeightWithUnit(tare)

    val fixedWeightWithUnit: String
        get() = UnitUtils.getWeightWithUnit(fixed_weight)

    val fixedWeightBuyWithUnit: String
        get() = UnitUtils.getWeightBuyWithUnit(fixed_weight)

    /**
     * Commission for this line; agent items read custom_commission interpreted by
     * custom_commission_unit, other items multiply the package count by sell_commission.
     */
    val totalCommission: Double
        get() {
            val data: Double
            val commission: Double
            if (isAgent) {
                // Unit "1" charges per net weight, "2" per package, "3" a percentage of the goods
                // amount; any other unit, including the default "", yields 0.0.
                when (custom_commission_unit) {
                    "1" -> {
                        data = NumberUtils.toDouble(weight) - NumberUtils.toDouble(tare)
                        commission = NumberUtils.toDouble(custom_commission)
                    }
                    "2" -> {
                        data = NumberUtils.toDouble(packageValue)
                        commission = NumberUtils.toDouble(custom_commission)
                    }
                    "3" -> {
                        // 按金额百分比计算佣金
                        data = if (isFixed || TransformUtil.isFixedMultiUnit(ifFixed)) {
                            NumberUtils.toDouble(packageValue) * NumberUtils.toDouble(price)

                        } else {
                            (NumberUtils.toDouble(weight) - NumberUtils.toDouble(tare)) * NumberUtils.toDouble(price)
                        }
                        commission = NumberUtils.toDouble(custom_commission)
                        return data * commission / 100
                    }
                    else -> return 0.0
                }
            } else {
                // Non-agent example: package "3" and sell_commission "1.5" give 4.5.
                data = NumberUtils.toDouble(packageValue)
                commission = NumberUtils.toDouble(sell_commission)
            }
            return data * commission
        }

    /**
     * Buy-side commission, which always counts by package regardless of the fixed flag, using
     * NumberUtils.toInt on the package string.
     */
    val totalBuyCommission: Double
        get() = NumberUtils.toInt(packageValue) * NumberUtils.toDouble(buy_commission)

    val costPriceWithUnit: String
        get() = UnitUtils.getPriceWithUnit(isFixed, cost_price)

    /**
     * Two items match when product_id, batch_number and container_no are all equal under
     * TextUtils.equals, where two nulls count as equal; other fields are ignored.
     */
    override fun equals(obj: Any?): Boolean {
        var isEquals = false
        if (this === obj) {
            isEquals = true
        } else if (this.javaClass == obj?.javaClass) {
            // obj cannot be null here, because a null obj gives a null javaClass that cannot match
            // this one.
            val data = obj as GoodsItem?
            if (!TextUtils.equals(this.product_id, data!!.product_id)) {
                return isEquals
            }
            if (!TextUtils.equals(this.batch_number, data.batch_number)) {
                return isEquals
            }
            if (TextUtils.equals(this.container_no, data.container_no)) {
                isEquals = true
            }
        }
        return isEquals
    }

    /**
     * Hashes the same three fields equals compares, so equal items share a hash; changing any of
     * them while the item sits in a hash-based collection makes it unfindable there.
     */
    override fun hashCode(): Int {
        var result = product_id?.hashCode() ?: 0
        result = 31 * result + batch_number.hashCode()
        result = 31 * result + container_no.hashCode()
        return result
    }

    /**
     * Fixed items multiply package count by price, other items net weight by price, then add
     * totalCommission; unlike the sale total, multi-unit items without the fixed flag take the
     * weight branch here.
     */
    val totalAmount: Double
        get() = if (isFixed) {
            NumberUtils.mul(NumberUtils.toString(packageValue), NumberUtils.toDouble(price)) + totalCommission
        } else {
            NumberUtils.mul(NumberUtils.toDouble(weight) - NumberUtils.toDouble(tare), NumberUtils.toDouble(price)) + totalCommission
        }

    val totalSaleAmount: Double
        get() {
            var total = NumberUtils.toDouble(
                if (!isFixed && !TransformUtil.isFixedMultiUnit(ifFixed)) {
                    (NumberUtils.toDouble(weight) - NumberUtils.toDouble(tare)) * NumberUtils.toDouble(price) + totalCommission
                } else {
                    NumberUtils.toInt(packageValue) * NumberUtils.toDouble(price) + totalCommission
                }, 2
            )
            // Detail-level rounding applies only when that setting is on; the rounding method
            // selects the mode argument, and the system precision value is passed directly as the
            // digits argument. An unknown method leaves the 2-decimal total.
            if (SystemSettingsUtils.isRoundTypeDetail()) {
                when (SystemSettingsUtils.getRoundingMethod()) {
                    "0" -> total = NumberUtil.toDouble(total, SystemSettingsUtils.getRoundingPrecision(), 4)
                    "1" -> total = NumberUtil.toDouble(total, SystemSettingsUtils.getRoundingPrecision(), 0)
                    "2" -> total = NumberUtil.toDouble(total, SystemSettingsUtils.getRoundingPrecision(), 1)
                }
            }
            return total
        }

    /**
     * Same amount as totalSaleAmount but rounded by the given settings instead of system ones; if
     * any of the three arguments is null or empty it falls back to totalSaleAmount.
     */
    fun getTotalSaleAmount(rounding_type: String?, rounding_method: String?, precision: String?): Double {
        if (!TextUtils.isEmpty(rounding_type) && !TextUtils.isEmpty(rounding_method) && !TextUtils.isEmpty(precision)) {
            val amount = if (!isFixed && !TransformUtil.isFixedMultiUnit(ifFixed)) {
                (NumberUtils.toDouble(weight) - NumberUtils.toDouble(tare)) * NumberUtils.toDouble(price) + totalCommission
            } else {
                NumberUtils.toInt(packageValue) * NumberUtils.toDouble(price) + totalCommission
            }
            var total = NumberUtils.toDouble(amount, 2)
            // 精度设置对应的小数位数
            val digits = when (precision) {
                "0" -> 2
                "1" -> 1
                "2" -> 0
                else -> 0
            }
            // Only rounding type "2" triggers re-rounding; other types return the 2-decimal
            // amount.
            if (rounding_type == "2") {
                when (rounding_method) {
                    "0" -> total = NumberUtil.toDouble(total, digits, 4)
                    "1" -> total = NumberUtil.toDouble(total, digits, 0)
                    "2" -> total = NumberUtil.toDouble(total, digits, 1)
                }
            }
            return total
        }
        return totalSaleAmount
    }

    /**
     * Buy total uses gross weight without subtracting tare, and adds the buy commission rather
     * than the sale commission.
     */
    val totalBuyAmount: Double
        get() = if (isFixed or TransformUtil.isFixedMultiUnit(ifFixed)) {
            NumberUtils.toInt(packageValue) * NumberUtils.toDouble(price) + totalBuyCommission
        } else {
            NumberUtils.toDouble(weight) * NumberUtils.toDouble(price) + totalBuyCommission
        }

    /**
     * Same base as totalBuyAmount but with no commission added.
     */
    val totalAgentAmount: Double
        get() = if (isFixed or TransformUtil.isFixedMultiUnit(ifFixed)) {
            NumberUtils.toInt(packageValue) * NumberUtils.toDouble(price)
        } else {
            NumberUtils.toDouble(weight) * NumberUtils.toDouble(price)
        }

    /**
     * The multi-unit check runs first and multiplies through NumberUtils.mul with a decimal
     * package count; plain fixed items use NumberUtils.toInt on the package string.
     */
    val totalCostAmount: Double
        get() = if (TransformUtil.isFixedMultiUnit(ifFixed)) {
            NumberUtils.mul(NumberUtils.toDouble(packageValue), NumberUtils.toDouble(cost_price))
        } else if (isFixed) {
            NumberUtils.toInt(packageValue) * NumberUtils.toDouble(cost_price)
        } else {
            (NumberUtils.toDouble(weight) - NumberUtils.toDouble(tare)) * NumberUtils.toDouble(cost_price)
        }

    /**
     * Cost of the largest quantity allowed, using maxPackageValue or maxWeight minus tare as
     * filled by init(Stock); both are 0.0 until then, giving 0.0.
     */
    val maxTotalCostAmount: Double
        get() = if (isFixed or TransformUtil.isFixedMultiUnit(ifFixed)) {
            maxPackageValue * NumberUtils.toDouble(cost_price)
        } else {
            NumberUtils.toDouble(cost_price) * (maxWeight - NumberUtils.toDouble(tare))
        }

    /**
     * True when the commission field that applies to this item (custom for agent items, sell
     * otherwise) parses above zero.
     */
    fun OpenCommission(): Boolean {
        if (isAgent) {
            return NumberUtils.toDouble(custom_commission) > 0
        }
        return NumberUtils.toDouble(sell_commission) > 0
    }

    /**
     * Writes to the applicable commission field and blanks the other one, so later reads see a
     * single source; custom_commission_unit is left as it was.
     */
    fun setCommission(commission: Double) {
        if (isAgent) {
            custom_commission = NumberUtils.toString(commission)
            sell_commission = ""
        } else {
            custom_commission = ""
            sell_commission = NumberUtils.toString(commission)
        }
    }

    /**
     * Only agent commissions in unit "1" get a price unit appended; all other values are returned
     * raw, with null shown as "".
     */
    val commissionWithUnit: String
        get() {
            if (isAgent) {
                return when (custom_commission_unit) {
                    "1" -> UnitUtils.getPriceWithUnit(custom_commission)
                    else -> custom_commission ?: ""
                }
            }
            return sell_commission ?: ""
        }

    /**
     * 是否是每次修改了重量
     */
    var isWeightChange: String? = null

    /**
     * 是否是每次修改了皮重
     */
    var isTareChange: String? = null

    /**
     * 是否是每次修改了数量
     */
    var isPackageChange: String? = null

    /**
     * 是否是每次修改了价格
     */
    var isPriceChange: String? = null

    /**
     * 是否是每次修改了总计金额
     */
    var isAmountChange: String? = null

    var isCommissionChange: String? = null

    var manyWeighCounter: String? = null
    var manyTareCounter: String? = null
    var isManyWeighChange: Boolean = false
    var isManyTareChange: Boolean = false
    //多规格
    var unit_list: ArrayList<ProductMultiUnitItemEntity> = ArrayList()

    //多级价格
    var product_level: ArrayList<GoodLevelEditEntity> = ArrayList()
    var product_level_id: String? = null
    var product_level_price: String? = null
    var product_level_state: String? = null
    /**
     * Gross weight string; sale and cost totals subtract tare from it, while buy and agent totals
     * use it as is.
     */
    var weight: String? = null
    var tare: String? = null
    var price: String? = null
    //结算价格
    var settle_price: String? = null
    var suggest_price: String? = null
    var market_value: String? = null
    var cost_price: String? = null
    var cost_price_adjust: String? = null
    var first_number: String? = null
    var second_number: String? = null
    //自定义佣金
    var custom_commission: String? = ""
    /**
     * Read by totalCommission and commissionWithUnit: "1" per net weight, "2" per package, "3"
     * percentage.
     */
    var custom_commission_unit: String? = ""
    //商品数量
    @SerializedName("package")
    var packageValue : String? = null
    var total_commission: String? = null
    var total_amount: String? = null
    var amount: String? = null
    var cost_amount: String? = null
     var discount_amount: String?=null
    var settle_id: String? = null

    //商品备注信息
    var remark: String? = ""

    /**
     * Upper bounds taken from the stock record in init(Stock); they stay 0.0 for items built any
     * other way.
     */
    var maxPackageValue = 0.0

    var maxWeight = 0.0

    //外部建议价
    var useExternalSuggestPrice = false

    /**
     * Fills an item from edited input: package count goes through toStringDecimal, weight and tare
     * are set to 3 decimals, price and amount pass through numberDeal2.
     */
    fun init(
            boardId: String?, boardIdNumber: String?, package_: String, weight: String, tare: String,
            price: String, commission: String, commission_unit: String,
            amount: String, rebatePrice: String?,
            rebateAmount: String?, tax: String?, taxAmount: String?,
            amountHaveTax: String?
    ) {
        board_id = boardId
        board_number = boardIdNumber
        packageValue = NumberUtils.toStringDecimal(package_)
        this.weight = NumberUtils.toString(weight, 3)
        this.tare = NumberUtils.toString(tare, 3)
        this.price = NumberUtil.numberDeal2(price)
        this.amount = NumberUtil.numberDeal2(amount)
        // isAgent reads ifSell and agent_sell_id, so these must already be set before calling, or
        // the commission lands in the wrong field.
        if (!isAgent) {
            sell_commission = commission
        } else {
            custom_commission = commission
            custom_commission_unit = commission_unit
        }
        this.rebate_price = rebatePrice
        this.rebate_amount = rebateAmount
        this.tax = tax
        this.tax_amount = taxAmount
        this.amount_have_tax = amountHaveTax
    }

    /**
     * Same normalisation as the board variant but leaves board fields untouched and also takes the
     * batch-sell flag.
     */
    fun init(package_: String, weight: String, tare: String, price: String, commission: String, commission_unit: String, amount: String, is_batch_sell: String, rebatePrice: String?, rebateAmount: String?, tax: String?, taxAmount: String?, amountHaveTax: String?) {
        packageValue = NumberUtils.toStringDecimal(package_)
        this.weight = NumberUtils.toString(weight, 3)
        this.tare = NumberUtils.toString(tare, 3)
        this.price = NumberUtil.numberDeal2(price)
        this.amount = NumberUtil.numberDeal2(amount)
        if (!isAgent) {
            sell_commission = commission
            // The batch-sell flag is stored only for non-agent items; agent items keep their
            // current value.
            this.is_batch_sell = is_batch_sell
        } else {
            custom_commission = commission
            custom_commission_unit = commission_unit
        }
        this.rebate_price = rebatePrice
        this.rebate_amount = rebateAmount
        this.tax = tax
        this.tax_amount = taxAmount
        this.amount_have_tax = amountHaveTax
    }

    /**
     * Builds an item from a stock record; a null stock leaves the item unchanged.
     */
    fun init(stock: Stock?) {
        if (stock != null) {
            BeanUtils.copyProperties(stock, this)
            //用于新增时同一个批次产品输入的最大数量
            maxPackageValue = NumberUtils.toDouble(stock.packageValue)
            //用于新增时同一个批次产品输入的最大重量
            maxWeight = NumberUtils.toDouble(stock.weight)
            //清空复制过来的重量，数量
            weight = null
            // Stock quantities are kept only as the max bounds above, so the new line starts with
            // no weight or package count entered.
            packageValue = null
            //初始化单价
            if (TransformUtil.isFixedMultiUnit(stock.ifFixed)) {//多规格产品按默认销售单位取价
                // Multi-unit pricing picks the unit matching default_sell_unit; this first branch
                // covers items that are not batch-numbered, not batch-sold and not consigned.
                if (stock.batch_number.isNullOrEmpty() && "1" != stock.is_batch_sell && !TransformUtil.isAgent(stock.agent_sell_id, stock.ifSell)) {
                    val defaultUnitItem = stock.unit_list.firstOrNull { it.unit_id ==  stock.default_sell_unit }
                    val level = defaultUnitItem?.level ?: "1"
                    // A missing default unit counts as level "1", so the stock's own suggest_price
                    // is used; otherwise the unit's suggest_price, or "0" if absent.
                    if (level == "1") {
                        this.price = stock.suggest_price
                    } else {
                        this.price = defaultUnitItem?.suggest_price ?: "0"
                    }
                }else if (stock.useExternalSuggestPrice) {
                    // External suggest prices are divided by the default unit's relation_master,
                    // which defaults to "1"; e.g. suggest_price 20 with relation_master 4 gives a
                    // price of 5.
                    var relation_master = stock.unit_list.firstOrNull { it.unit_id ==  stock.default_sell_unit }?.relation_master
                    relation_master = relation_master ?: "1"
                    // A zero ratio skips the division and leaves whatever price copyProperties
                    // produced.
                    if (NumberUtils.toDouble(relation_master) != 0.0) {
                        this.price = NumberUtils.toStringDecimal(NumberUtils.div(NumberUtils.toString(stock.suggest_price), NumberUtils.toString(relation_master)))
                    }
                }else{
                    // Batch or consigned multi-unit items without external pricing take the
                    // default unit's suggest_price, or "0" when no unit matches.
                    this.price = stock.unit_list.firstOrNull { it.unit_id ==  stock.default_sell_unit }?.suggest_price ?: "0"
                }
            } else {
                this.price = stock.suggest_price
            }

            // These are assigned straight from stock, so they hold the stock's values whatever
            // copyProperties carried over.
            this.is_batch_sell = stock.is_batch_sell
            this.is_cost_warning = stock.is_cost_warning // 毛利预警
            this.cost_warning_type = stock.cost_warning_type // 毛利预警方式：1百分比，2固定金额
            this.cost_warning_percent = stock.cost_warning_percent // 毛利预警百分比
            this.cost_warning_price = stock.cost_warning_price // 毛利预警固定金额
            this.lower_warning_limit_out = stock.lower_warning_limit_out // 最低限价
            this.is_board = stock.is_board
            this.board_id = stock.board_id
            this.board_number = stock.board_number
            this.tax = stock.tax
            this.rebate_price = stock.rebate_price
            this.multi_unit_name = stock.multi_unit_name
        }
    }

    /**
     * Multi-unit variant of init: sets the chosen unit and its level but no weight or tare, since
     * pricing goes by package count.
     */
    fun initMultiUnit(
        boardId: String?, boardIdNumber: String?, package_: String,
        unit_id: String, unit_name: String, unit_level: String,
        price: String, commission: String, commission_unit: String,
        amount: String, rebatePrice: String?,
        rebateAmount: String?, tax: String?, taxAmount: String?,
        amountHaveTax: String?
    ) {
        board_id = boardId
        board_number = boardIdNumber
        packageValue = NumberUtils.toStringDecimal(package_)
        this.price = NumberUtil.numberDeal2(price)
        this.amount = NumberUtil.numberDeal2(amount)

        this.unit_id = unit_id
        this.unit_name = unit_name
        this.unit_level = unit_level

        if (!isAgent) {
            sell_commission = commission
        } else {
            custom_commission = commission
            custom_commission_unit = commission_unit
        }
        this.rebate_price = rebatePrice
        this.rebate_amount = rebateAmount
        this.tax = tax
        this.tax_amount = taxAmount
        this.amount_have_tax = amountHaveTax
    }

    /**
     * Fills a sell-first, settle-later line: stores weights plus the pricing unit, sales count and
     * sales price, and sets no price or commission fields.
     */
    fun initCustomized(
        boardId: String?, boardIdNumber: String?, package_: String,
        weight: String, tare: String, computePriceUnitId: String,
        computePriceUnitName: String, salesNumber: String, salesPrice: String,
        amount: String
    ) {
        board_id = boardId
        board_number = boardIdNumber
        packageValue = NumberUtils.toStringDecimal(package_)
        this.weight = NumberUtils.toString(weight, 3)
        this.tare = NumberUtils.toString(tare, 3)
        // Marks the item as sell-first, settle-later, per the is_need_sales field comment.
        is_need_sales = "1"
        this.compute_price_unit_id = computePriceUnitId
        this.compute_price_unit_name = computePriceUnitName
        this.sales_number = NumberUtils.toStringDecimal(salesNumber)
        this.sales_price = NumberUtils.toStringDecimal(salesPrice)
        // Unlike the other init variants, amount here goes through toStringDecimal rather than
        // numberDeal2.
        this.amount = NumberUtils.toStringDecimal(amount)
    }
}
