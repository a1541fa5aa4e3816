/*
 * Data class for one online payment type: its code, name and fee.
 */
package cn.solsarex.android.saas.sales_only.entity

data class OnlinePayTypeEntity(
        //支付类型
        var pay_type:String? = null,
        //名称
        var name:String? = null,
        //手续费
        var fee:String? = null
)
