/*
 * Carries one cashier URL string, which stays null until it is assigned.
 */
package cn.solsarex.android.saas.sales_only.entity

class DriverBillPayEntity {
    var cashier_url: String? = null
}
