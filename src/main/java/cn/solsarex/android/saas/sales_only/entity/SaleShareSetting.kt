/*
 * Describes share settings: two lists of the same SettingItem shape, one for order fields and one
 * for product fields, plus QR code info.
 */
package cn.solsarex.android.saas.sales_only.entity

class SaleShareSetting {
    var set_id: String? = null
    var order_set_list: List<SettingItem>? = null
    var product_set_list: List<SettingItem>? = null
    /**
     * Holds one QrcodeInfo, not a list.
     */
    var qr_code_list: QrcodeInfo? = null

    class SettingItem {
        var id: String? = null
        var set_id: String? = null
        var set_field: String? = null
        var set_field_name: String? = null
        var show_state: String? = null
    }

    class QrcodeInfo {
        var qr_code_note: String? = null
        var qr_code_url: String? = null
        var qr_code_filename: String? = null
    }
}
