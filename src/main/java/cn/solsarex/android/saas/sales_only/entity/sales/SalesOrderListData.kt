/*
 * Extends ListData of SalesOrder items with three nullable string fields, a number and two total
 * amounts, all null by default.
 */
package cn.solsarex.android.saas.sales_only.entity.sales

import cn.solsarex.android.saas.sales_only.entity.ListData
import cn.solsarex.android.saas.sales_only.entity.SalesOrder

class SalesOrderListData : ListData<SalesOrder>() {

    var number: String? = null
    var total_amount: String? = null
    var total_received_amount: String? = null

}
