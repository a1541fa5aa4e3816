/*
 * Holds the scan-pay check fields: pay and deal ids, order type, amount, status and account name.
 */
package cn.solsarex.android.saas.sales_only.entity

/**
 * Every field defaults to null, which gives a no-argument constructor.
 */
data class ScanPayCheckEntity(var pay_id: String? = null,//支付id 若之前并未支付过，则支付ID为0
                              var deal_id: String? = null,//订单id或者作废id
                              var order_type: String? = null,//订单类型 1-销售单，4-销售作废单
                              var total_amount: String? = null, var pay_status: String? = null,//支付状态 1-支付成功，其他则为未支付成功
                              var account_name: String? = null)
