/*
 * Holds the default shipping and delivery addresses, and either one may be null.
 */
package cn.solsarex.android.saas.sales_only.entity

class DefaultAddressEntity {
    var default_shipping_address: CarServiceDeliverAddressEntity? = null
    var default_delivery_address: CarServiceDeliverAddressEntity? = null
}
