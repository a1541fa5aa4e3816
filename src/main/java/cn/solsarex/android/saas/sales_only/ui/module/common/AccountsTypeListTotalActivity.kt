/*
 * Extends the account type picker with a fixed set of built-in types, headed by an all entry with
 * id "-1", shown above the fetched types on the first page.
 */
package cn.solsarex.android.saas.sales_only.ui.module.common

import android.app.Activity
import android.content.Intent

import cn.solsarex.android.saas.sales_only.Constant
import cn.solsarex.android.saas.sales_only.entity.AccountsType
import cn.solsarex.android.saas.sales_only.entity.ListData

class AccountsTypeListTotalActivity : AccountsTypeListActivity(){
    companion object {
        /**
         * This start puts no type extra, so the parent's onLoad sends a null type.
         */
        fun start(activity: Activity) {
            val intent = Intent(activity, AccountsTypeListTotalActivity::class.java)
            activity.startActivityForResult(intent, Constant.REQUEST_CODE_ACCOUNTS_TYPE_LIST)
        }

        fun start(activity: Activity, type: Int) {
            val intent = Intent(activity, AccountsTypeListTotalActivity::class.java)
            intent.putExtra("type", type)
            activity.startActivityForResult(intent, Constant.REQUEST_CODE_ACCOUNTS_TYPE_LIST)
        }
    }

    override fun updateView(t: ListData<AccountsType>?) {
        // Only the first page (start 0) gets the fixed entries, so they are not repeated
        // when more pages load. A null result throws.
        if (t!!.getPageStart() == 0) {
            // Each add goes to index 0, so the list ends in reverse order of these lines: "-1",
            // then "1", "2", "3", "4", "6", "5", "11", "12", "13", "14", then the fetched types.
            t.list.add(0, AccountsType("14", "转账支出"))
            t.list.add(0, AccountsType("13", "转账收入"))
            t.list.add(0, AccountsType("12", "押金支出"))
            t.list.add(0, AccountsType("11", "押金收入"))
            t.list.add(0, AccountsType("5", "采购付款"))
            t.list.add(0, AccountsType("6", "销售收款"))
            t.list.add(0, AccountsType("4", "销售退货"))
            t.list.add(0, AccountsType("3", "采购退货"))
            t.list.add(0, AccountsType("2", "采购支出"))
            t.list.add(0, AccountsType("1", "销售收入"))
            t.list.add(0, AccountsType("-1", "全部"))
        }

        onLoadSuccess(t)
    }
}
