/*
 * Holds one name, one phone and a list of address candidates, each null until set.
 */
package cn.solsarex.android.saas.sales_only.entity

/**
 * Contact and address candidates the server read out of a pasted address text.
 */
class AddressDistinguishEntity {
    var name: String? = null
    var phone: String? = null
    var address_list: List<CarServiceDeliverAddressEntity>? = null
}
