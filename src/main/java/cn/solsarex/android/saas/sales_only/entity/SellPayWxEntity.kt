package cn.solsarex.android.saas.sales_only.entity

/**
 * 微信支付结果
 */
data class SellPayWxEntity(
        var code_url: String? = null
)
