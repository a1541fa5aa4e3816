/*
 * A data class, so equals, hashCode and copy are built from its four nullable fields.
 */
package cn.solsarex.android.saas.sales_only.entity

import java.io.Serializable

data class Child(
    var amount: String? = null,
    var note: String? = null,
    var payment_type_id: String? = null,
    var payment_type_name: String? = null
) : Serializable
