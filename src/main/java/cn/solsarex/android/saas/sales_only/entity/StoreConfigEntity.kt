/*
 * Carries a single nullable have_store flag as a string, which stays null until it is set.
 */
package cn.solsarex.android.saas.sales_only.entity

class StoreConfigEntity {
    var have_store : String? = null
}
