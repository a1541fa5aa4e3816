/*
 * Describes one product line of a customer document, with each field nullable so any missing key
 * simply stays null. Because it implements Serializable, instances can be written through Java
 * serialization.
 */
package cn.solsarex.android.saas.sales_only.entity

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * As a data class, it compares all constructor fields in equals and hashCode. Only is_show is a
 * Boolean, and it defaults to true. packageValue maps to the reserved word package.
 */
data class CustomerDocProductEntity(
        var define_name: String? = null,
        @SerializedName("package")
        var packageValue: String? = null,
        var weight: String? = null,
        var is_fixed: String? = null,
        var price: String? = null,
        var custom_commission: String? = null,
        var product_amount: String? = null,//金额
        var amount: String? = null,//数量
        var note: String? = null,
        var batch_number: String? = null,
        var agent_sell_id: String? = null,
        var product_id: String? = null,
        var unit_id: String? = null,
        var unit_level: String? = null,
        var quantity: String? = null,//商品数量
        var product_level_id: String? = null,
        var package_unit_name: String? = null,//计量单位
        var owner_name: String? = null,//货主姓名
        var total_package_name: String? = null,//箱型
        var out_unit_name: String? = null,//销售出库单位，销售单价的单位后缀
        var product_name: String? = null,
        var name: String? = null,
        var is_show: Boolean? = true
) : Serializable
