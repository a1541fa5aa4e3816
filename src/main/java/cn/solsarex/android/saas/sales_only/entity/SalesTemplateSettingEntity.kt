/*
 * Holds sales template entries plus a separate sell_template_id; all fields are nullable.
 */
package cn.solsarex.android.saas.sales_only.entity

class SalesTemplateSettingEntity {
    var list: List<SalesTemplateListEntity>? = null
    var sell_template_id: String? = null

    /**
     * A single template entry: its name and id.
     */
    class SalesTemplateListEntity {
        var template_name: String? = null
        var template_id: String? = null
    }

}
