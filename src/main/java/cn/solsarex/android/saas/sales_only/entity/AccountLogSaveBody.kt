/*
 * Request body for saving an account log entry: the caller sets nullable string fields, payment
 * detail lines, voucher images and a list of chosen accounts, and Gson serializes the object.
 * Every field starts as null.
 */
package cn.solsarex.android.saas.sales_only.entity

import com.google.gson.annotations.SerializedName

class AccountLogSaveBody {

    var id: String? = null
    var state: String? = null
    var shop_id: String? = null
    var deal_user_id: String? = null
    var deal_user_type: String? = null
    var type: String? = null
    var amount: String? = null
    var is_pay: String? = null
    var tdate: String? = null
    var payment_type: String? = null
    var note: String? = null
    var more_account_flag: String? = null
    var call_car_order_id: String? = null
    var owner_id: String? = null
    var agent_sell_id: String? = null
    var batch_number: String? = null
    var container_no: String? = null
    var payment_data: List<AccountLogDetailItem>? = null
    var account_id: String? = null
    var voucher_image: ArrayList<UploadImageEntity>? = null
    /**
     * Gson reads and writes this list under the JSON key choose rather than the property name.
     */
    @SerializedName("choose")
    var chooseList: List<Choose>? = null

    /**
     * One chosen entry, pairing an account id with a price, both kept as strings.
     */
    class Choose {
        var account_id: String? = null
        var price: String? = null
    }
}
