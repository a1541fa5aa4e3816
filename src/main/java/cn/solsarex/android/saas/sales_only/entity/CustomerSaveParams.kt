package cn.solsarex.android.saas.sales_only.entity

/**
 * Parameters for saving a customer. Flags, amounts and cycle values are plain strings. Id lists
 * such as user_ids and shop_ids are single strings, while cars, contacts and linked customers are
 * lists.
 */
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
    var car_number: List<String>? = null
    var link_man: List<CustomerMoreContactInfoEntity>? = null
    var link_custom_list: List<LinkCustomParams>? = null
    var user_ids: String? = null
    var bill_cycle_val: String? = null
    var bill_cycle_unit: String? = null
    var is_owed: String? = null
    var tdate: String? = null
    var is_no_tax: String? = null
    var bank_account: String? = null
    var bank_name: String? = null
    var bank_username: String? = null
    var note: String? = null
    var images: List<UploadImageEntity>? = null
    var shop_ids: String? = null
    var is_shop_owed: String? = null
    var is_limit_owed: String? = null
    var risk_amount: String? = null
    var warning_cycle_val: String? = null
    var is_can_debt: String? = null
    var is_phone_consistent: String? = null
    var is_reset_sell_pay_tdate: String? = null
    var init_amount: String? = null
    var init_note: String? = null
    /**
     * Per-shop limit settings, kept apart from the single risk_amount above.
     */
    var custom_shop_amount_list: List<CustomerMaxOweSettingEntity>? = null
    /**
     * Per-shop opening balances, alongside the single init_amount.
     */
    var shop_init_amount_list: List<ShopInitAmount>? = null
    var is_shop_init_amount: String? = null
}
