/*
 * Binds each PackageUseRecordBean in a paged list to three text views. The order number and
 * customer name get fixed prefixes, and create_time is shown as given.
 */
package cn.solsarex.android.saas.sales_only.ui.widget

import android.widget.TextView

import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.recharges.PackageUseRecordBean

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class SignUseAdapter(data: MutableList<PackageUseRecordBean>) :
    BaseQuickAdapter<PackageUseRecordBean, BaseViewHolder>(R.layout.item_package_use_record, data), LoadMoreModule {

    override fun convert(helper: BaseViewHolder, item: PackageUseRecordBean) {
        val tvOrderNo: TextView = helper.getView(R.id.tv_order_no)
        val tvCusetomer: TextView = helper.getView(R.id.tv_customer)
        val tvTime: TextView = helper.getView(R.id.tv_create_time)

        // String concatenation turns a null order_no or deal_user_name into the text "null"
        // instead of throwing.
        tvOrderNo.text = "订单号:  " + item.order_no
        tvCusetomer.text = "客户:  " + item.deal_user_name
        tvTime.text = item.create_time
    }
}
