/*
 * Wraps a service order detail response, which holds the order plus a list of accounts.
 */
package cn.solsarex.android.saas.sales_only.entity.lujia

import cn.solsarex.android.saas.sales_only.entity.Account

/**
 * @description: 服务单详情
 */

class ServiceOrderDetailResult {
    var account_list: List<Account>? = null
    /**
     * Null if the response held no order_info.
     */
    var order_info: ServiceOrderData? = null
}
