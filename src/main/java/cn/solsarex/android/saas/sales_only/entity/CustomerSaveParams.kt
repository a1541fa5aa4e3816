/*
 * Collects every value for saving a customer: identity and contact fields, car numbers, linked
 * contacts and customers, billing cycle, bank details, images and shop scope. It also holds the
 * owing and credit-limit flags and the per-shop opening balances. Yes/no settings are strings
 * under is_ names, and each has a set_ function that writes the same field as the property setter.
 * All fields start null, and nothing here checks that they agree with each other.
 */
package cn.solsarex.android.saas.sales_only.entity

class CustomerSaveParams {
    var custom_id: String? = null
    var type_id: String? = null
    var state: String? = null
    var area_id: String? = null
    var name: String? = null
    var custom_no: String? = null
    var native: String? = null
    var address: String? = null
    var phone: String? = null
    /**
     * Car numbers are a list, while user_ids and shop_ids are each a single string.
     */
    var car_number: List<String>? = null
    var link_man: List<CustomerMoreContactInfoEntity>? = null
    var link_custom_list: List<LinkCustomParams>? = null
    var user_ids: String? = null
    var bill_cycle_val: String? = null
    var bill_cycle_unit: String? = null
    // Kotlin callers use the JVM accessor names (set_x / is_x) as functions; @JvmName keeps the
    // property accessors apart from them.
    @set:JvmName("setIs_owed") var is_owed: String? = null
    /**
     * set_owed and the property setter write the same field, and each set_ function below follows
     * the same pattern for its own flag.
     */
    fun set_owed(value: String?) { is_owed = value }
    var tdate: String? = null
    @set:JvmName("setIs_no_tax") var is_no_tax: String? = null
    fun set_no_tax(value: String?) { is_no_tax = value }
    var bank_account: String? = null
    var bank_name: String? = null
    var bank_username: String? = null
    var note: String? = null
    var images: List<UploadImageEntity>? = null
    var shop_ids: String? = null
    @set:JvmName("setIs_shop_owed") var is_shop_owed: String? = null
    fun set_shop_owed(value: String?) { is_shop_owed = value }
    @set:JvmName("setIs_limit_owed") var is_limit_owed: String? = null
    fun set_limit_owed(value: String?) { is_limit_owed = value }
    var risk_amount: String? = null
    var warning_cycle_val: String? = null
    @set:JvmName("setIs_can_debt") var is_can_debt: String? = null
    fun set_can_debt(value: String?) { is_can_debt = value }
    @set:JvmName("setIs_phone_consistent") var is_phone_consistent: String? = null
    fun set_phone_consistent(value: String?) { is_phone_consistent = value }
    @set:JvmName("setIs_reset_sell_pay_tdate") var is_reset_sell_pay_tdate: String? = null
    fun set_reset_sell_pay_tdate(value: String?) { is_reset_sell_pay_tdate = value }
    var init_amount: String? = null
    var init_note: String? = null
    /**
     * A single init_amount and init_note can be set here as well as a per-shop list, and this
     * class does not decide which of them is used.
     */
    var custom_shop_amount_list: List<CustomerMaxOweSettingEntity>? = null
    var shop_init_amount_list: List<ShopInitAmount>? = null
    @set:JvmName("setIs_shop_init_amount") var is_shop_init_amount: String? = null
    fun set_shop_init_amount(value: String?) { is_shop_init_amount = value }
}
