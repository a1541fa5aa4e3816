/*
 * Holds one sales order as read through Gson (the @SerializedName annotations show the mapping),
 * with most fields kept as nullable strings and several codes turned into display text on demand.
 * Two functions map the state code to a label using the same table but different fallbacks. The
 * return flag, delivery text and signed flag are computed from other fields on each read, and both
 * weights get their unit through UnitUtils. The nested Choose type holds per-account entries of
 * the order.
 */
package cn.solsarex.android.saas.sales_only.entity

import cn.solsarex.android.common.util.NumberUtils
import cn.solsarex.android.saas.sales_only.util.UnitUtils

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Implements Serializable, so the object can be put into a Bundle or Intent as a whole.
 */
class SalesOrder : Serializable {
    var account_id: String? = null
    var account_name: String? = null
    var shop_name: String? = null
    var custom_id: String? = null
    var total_amount: String? = null
    /**
     * Maps the given code rather than this order's own state, and returns an empty string for any
     * code outside the five known ones, e.g. "5" gives "".
     */
    fun getStatus(state: String?): String {
        return when (state) {
            "0" -> "已销售"
            "3" -> "草稿"
            "7" -> "已撤销"
            "8" -> "撤销待审核"
            "10" -> "已预售"
            else -> ""
        }
    }

    var share_num: String? = null
    var owed_amount: String? = null
    var amount_owed: String? = null
    var received_amount: String? = null
    var create_user_name: String? = null
    var create_time: String? = null
    var state: String? = null
    var discount_type: String? = null
    var discount_amount: String? = null
    var product_name: String? = null
    var discount_value: String? = null
    var return_log: String? = null
    var dm_order_id: String? = null
    var before_selling_amount: String? = null
    var print_num: String? = null
    var custom_address: String? = null
    var custom_save_user: String? = null
    var warehouse_id: String? = null
    var warehouse_name: String? = null
    var applicant_id: String? = null
    var applicant_user_name: String? = null
    var is_fifo: String? = null
    var type: String? = null
    var custom_name: String? = null
    var custom_phone: String? = null
    var tel: String? = null
    var is_set_weight_zero: String? = null
    var is_batch_fifo: String? = null
    var order_no: String? = null
    var sell_id: String? = null
    var trace_no: String? = null
    var tdate: String? = null
    var sell_user_name: String? = null
    var charge_user_name: String? = null
    /**
     * Gson fills this field from the JSON key is_send_msg; fields without the annotation use their
     * own names as keys.
     */
    @SerializedName("is_send_msg")
    var send_msg: String? = null
    var sign_status: String? = null
    /**
     * Starts at "0", so an order whose JSON omits this key shows the same label as an order with
     * no delivery.
     */
    var delivery_status: String = "0"
    var fee: String? = null
    var agent_other_amount: List<AgentChargeFee>? = null
    var sell_commission: String? = null
    var sell_other_amount: List<AgentChargeFee>? = null
    var sell_give_id: String? = null
    var delivery_user_id: String? = null
    var delivery_user_name: String? = null
    var sell_user_id: String? = null
    var account_type_id: String? = null
    var moreAccountFlag: String? = null
    var other_amount: String? = null
    /**
     * Read from the JSON key is_can_edit_amount.
     */
    @SerializedName("is_can_edit_amount")
    var if_can_edit_amount: String? = null
    var payment_time: String? = null
    var owner_user_name: String? = null
    var market_name: String? = null
    var entrance_no: String? = null
    var note: String? = null
    var images: ArrayList<UploadImageEntity>? = null
    var pay_state: String? = null
    var pay_type: String? = null
    var deposit_amount: String? = null
    var cost_price_show: String? = null
    var precision: String? = null
    var have_return: String? = null
    var voucher_img_url: ArrayList<UploadImageEntity> = ArrayList()
    var address: String? = null
    var total_weight: String? = null
    var total_net_weight: String? = null
    var car_number: String? = null
    var total_owed: String? = null
    var pay_status: String? = null
    /**
     * Initialised to empty lists so that code reading an order without products can iterate
     * without a null check.
     */
    var products: ArrayList<GoodsItem> = ArrayList()
    var discountValue: Double = 0.toDouble()
    var originalGoodsTotal: Double = 0.toDouble()
    var originalTotal: Double = 0.toDouble()
    var floor_amount: String? = null
    var metarials: ArrayList<PlasticBox> = ArrayList()
    var otherAmount: ArrayList<ExtraCharge> = ArrayList()
    var pay_style: String? = null
    var rounding_type: String? = null
    var rounding_method: String? = null
    var total_metarial_count: String? = null
    // Derived from the return log count or the have_return flag; the stored value is ignored
    var isReturn: Boolean = false
        get() = NumberUtils.toInt(return_log) > 0 || have_return == "1"
        set
    var total_owed_amount: String? = null
    var print_products: List<List<GoodsItem>>? = null
    var total_return_metarial_count: String? = null
    var total_service_amount: String? = null
    var total_sell_other_amount: String? = null
    var total_package: String? = null
    var selling_amount: String? = null
    var total_product_cost: String? = null
    var total_received_amount: String? = null
    var total_prepare_used_amount: String? = null
    var received_state: String? = null
    var actions: ArrayList<String> = ArrayList()
    var approve: String = "0"
    /**
     * Read from the JSON key choose.
     */
    @SerializedName("choose")
    var chooseList: List<Choose>? = ArrayList()
    // Kotlin callers use the JVM accessor names (set_x / is_x) as functions; @JvmName keeps the
    // property accessors apart from them.
    @get:JvmName("getIs_online_order") var is_online_order: String? = null
    fun is_online_order(): String? = is_online_order
    var sign_image_url: String? = null
    var sell_print_num: String? = null
    /**
     * Delegates to UnitUtils; unlike the net weight below, this is a function rather than a
     * property.
     */
    fun getTotalWeightWithUnit(): String? {
        return UnitUtils.getWeightWithUnit(total_weight)
    }

    val totalNetWeightWithUnit: String?
        get() = UnitUtils.getWeightWithUnit(total_net_weight)

    /**
     * Uses the same code table as getStatus but reads this order's state, and returns a non-empty
     * label for any unknown code, so the text shown is never blank.
     */
    fun getStatusText(): String {
        return when (state) {
            "0" -> "已销售"
            "3" -> "草稿"
            "7" -> "已撤销"
            "8" -> "撤销待审核"
            "10" -> "已预售"
            else -> "未知"
        }
    }

    /**
     * True only when a signature image URL is present and non-empty. The sign_status field is not
     * consulted.
     */
    val isSign: Boolean
        get() = !sign_image_url.isNullOrEmpty()

    /**
     * "0" and any unrecognised code share one label, so the text cannot tell "no delivery" apart
     * from an unexpected value.
     */
    val deliveryStatusText: String get() {
        return when (delivery_status) {
            "0" -> "无"
            "1" -> "未配送"
            "2" -> "已配送"
            else -> "无"
        }
    }

    /**
     * Also Serializable, because the enclosing order holds these entries in chooseList and is
     * serialised together with them.
     */
    class Choose : Serializable {
        var accountId: String? = null
        var price: String? = null
        var account_name: String? = null
        var service_amount: String? = null
        var fee: String? = null
    }
}
