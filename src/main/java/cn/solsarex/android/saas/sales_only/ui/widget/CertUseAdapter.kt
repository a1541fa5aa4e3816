/*
 * Binds package use records: the car number view is hidden, the customer name is shown after a
 * fixed prefix, and the creation time is shown as given.
 */
package cn.solsarex.android.saas.sales_only.ui.widget

import android.view.View
import android.widget.TextView

import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.recharges.PackageUseRecordBean

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class CertUseAdapter(data: MutableList<PackageUseRecordBean>) : BaseQuickAdapter<PackageUseRecordBean, BaseViewHolder>(R.layout.item_package_use_record, data), LoadMoreModule {
    override fun convert(helper: BaseViewHolder, item: PackageUseRecordBean) {
        // Hidden on every bind, so no row in this list ever shows it.
        helper.getView<TextView>(R.id.tv_car_num).visibility = View.GONE
        helper.getView<TextView>(R.id.tv_pass_name).text = "客户:  ${item.deal_user_name}"
        helper.getView<TextView>(R.id.tv_pass_time).text = item.create_time
    }
}
