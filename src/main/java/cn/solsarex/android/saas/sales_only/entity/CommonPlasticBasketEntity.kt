/*
 * Describes one crate type. weight and deposit are strings, so callers parse them before any
 * arithmetic, and state is 0 until set.
 */
package cn.solsarex.android.saas.sales_only.entity

import java.io.Serializable

/**
 * A plastic basket (crate) type; state 0 is hidden from the common list.
 */
class CommonPlasticBasketEntity : Serializable {
    var metarial_id: String? = null
    var name: String? = null
    var state: Int = 0
    /** The crate's own weight (tare per package) and its deposit, as the sale keyboards and order read them. */
    var weight: String? = null
    var deposit: String? = null
}
