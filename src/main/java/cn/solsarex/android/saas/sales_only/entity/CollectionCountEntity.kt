/*
 * Holds one count as a nullable string, which is null until set.
 */
package cn.solsarex.android.saas.sales_only.entity

class CollectionCountEntity {
    var count: String? = null
}
