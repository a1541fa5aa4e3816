/*
 * Shop picker that prepends a synthetic Shop with id "-1" to the first page of results before
 * display, and is started for a result with the shop-list request code.
 */
package cn.solsarex.android.saas.sales_only.ui.module.common

import android.app.Activity
import android.content.Context
import android.content.Intent

import cn.solsarex.android.saas.sales_only.Constant
import cn.solsarex.android.saas.sales_only.entity.ListData
import cn.solsarex.android.saas.sales_only.entity.Shop

class ShopListTotalActivity : ShopListActivity() {

    override fun updateView(t: ListData<Shop>?) {
        // Throws if the page data is null; later pages pass through unchanged.
        if (t!!.pageStart == 0) {
            val shop = Shop("-1", "全部")
            t.list.add(0, shop)
        }
        onLoadSuccess(t)
    }

    companion object {

        fun start(context: Context) {
            val intent = Intent(context, ShopListTotalActivity::class.java)
            (context as Activity).startActivityForResult(intent, Constant.REQUEST_CODE_SHOP_LIST)
        }

    }
}
