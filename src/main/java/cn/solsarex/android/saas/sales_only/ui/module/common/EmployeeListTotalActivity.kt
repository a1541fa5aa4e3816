/*
 * Reuses EmployeeListActivity's loading but, in updateView, always puts an Employee("-1", "全部")
 * row first on the first page and sets isReduce, whatever the isShowAll extra says.
 */
package cn.solsarex.android.saas.sales_only.ui.module.common

import android.app.Activity
import android.content.Context
import android.content.Intent

import cn.solsarex.android.saas.sales_only.Constant
import cn.solsarex.android.saas.sales_only.entity.Employee
import cn.solsarex.android.saas.sales_only.entity.ListData

class EmployeeListTotalActivity : EmployeeListActivity(){

    override fun updateView(t: ListData<Employee>?) {
        // Unlike the base class, which ignores a null page, this override throws
        // NullPointerException.
        if (t == null) {
            throw NullPointerException()
        }
        // As in the base class, isReduce is set so the next page's offset is shifted back for
        // this extra row.
        if (t.pageStart == 0) {
            isReduce = true
            t.list.add(0, Employee("-1", "全部"))
        }
        onLoadSuccess(t)
    }

    companion object {

        /**
         * Neither launcher sets isShowAll, so the base class adds no row of its own and only the
         * one from updateView appears.
         */
        fun start(context: Context) {
            val intent = Intent(context, EmployeeListTotalActivity::class.java)
            (context as Activity).startActivityForResult(intent, Constant.REQUEST_CODE_EMPLOYEE_LIST)
        }


        fun start(context: Context, shopId: String) {
            val intent = Intent(context, EmployeeListTotalActivity::class.java)
            intent.putExtra("shopId", shopId)
            (context as Activity).startActivityForResult(intent, Constant.REQUEST_CODE_EMPLOYEE_LIST)
        }
    }
}
