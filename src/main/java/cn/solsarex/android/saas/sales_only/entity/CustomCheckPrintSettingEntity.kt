/*
 * Holds a nullable list of print field settings, with each item a row of nullable strings giving a
 * field, its display and custom names, font and show state.
 */
package cn.solsarex.android.saas.sales_only.entity

class CustomCheckPrintSettingEntity {
    var list: ArrayList<Item>? = null

    class Item(
            var company_id: String?,
            var create_time: String?,
            var diy_field_name: String?,
            var id: String?,
            var print_font: String?,
            var set_field: String?,
            var set_field_name: String?,
            var shop_id: String?,
            var show_state: String?,
            var update_time: String?
    )
}
