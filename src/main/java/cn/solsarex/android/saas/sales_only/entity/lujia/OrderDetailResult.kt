/*
 * Bundles one order with employee, account and warehouse lists; every field is nullable and starts
 * as null.
 */
package cn.solsarex.android.saas.sales_only.entity.lujia

import cn.solsarex.android.saas.sales_only.entity.Account
import cn.solsarex.android.saas.sales_only.entity.Employee
import cn.solsarex.android.saas.sales_only.entity.Warehouse

class OrderDetailResult {
    var order_info: OrderData? = null
    var user_list: List<Employee>? = null
    var account_list: List<Account>? = null
    var warehouse_list: List<Warehouse>? = null

}
