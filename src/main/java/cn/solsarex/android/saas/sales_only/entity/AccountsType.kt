/*
 * Pairs a category id with its name; the empty constructor leaves both null, and the second sets
 * both at once.
 */
package cn.solsarex.android.saas.sales_only.entity

import java.io.Serializable

/**
 * An income or expense category.
 */
class AccountsType : Serializable {
    var payment_type_id: String? = null
    var name: String? = null

    constructor()

    constructor(payment_type_id: String?, name: String?) {
        this.payment_type_id = payment_type_id
        this.name = name
    }
}
