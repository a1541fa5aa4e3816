/*
 * Plain holder pairing a nullable standard goods id with a cargo name.
 */
package cn.solsarex.android.saas.sales_only.entity

class FreightTypeEntity {
    var standardGoodsId: String? = null
    var cargoName: String? = null
}
