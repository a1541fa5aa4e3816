/*
 * Data class, so equality, hashing and copy cover all six fields, unlike PlasticBox, whose
 * equality compares only metarial_id.
 */
package cn.solsarex.android.saas.sales_only.entity

data class PlasticBoxParams(
        var metarial_id: String? = null,
        var count: String? = null,
        var return_count: String? = null,
        var return_deposit: String? = null,
        var material_id: String? = null,
        var id: String? = null
)
