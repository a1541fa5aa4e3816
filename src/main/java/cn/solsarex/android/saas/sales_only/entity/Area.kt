/*
 * c holds Area children, so one class nests through every level of the tree.
 */
package cn.solsarex.android.saas.sales_only.entity

/**
 * An entry of the bundled area.json: code k, name n and the areas c below it (province, city,
 * county).
 */
class Area {
    var k: Int = 0
    var n: String? = null
    var c: List<Area>? = null
}
