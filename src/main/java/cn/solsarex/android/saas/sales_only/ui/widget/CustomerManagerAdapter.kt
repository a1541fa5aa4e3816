/*
 * Binds Customer rows for a customer management list, showing the name with a disabled suffix when
 * needed, the creation time, and the message and share icons only when a phone number exists.
 */
package cn.solsarex.android.saas.sales_only.ui.widget

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import cn.solsarex.android.common.util.StringUtils
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.Customer

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * 客户管理
 */
class CustomerManagerAdapter : BaseQuickAdapter<Customer, BaseViewHolder> {


    constructor(list: MutableList<Customer>) : super(R.layout.item_list_customer_manager, list)

    override fun convert(helper: BaseViewHolder, item: Customer) {

        val tvName = helper.getView<TextView>(R.id.tv_name)
        val tvTime = helper.getView<TextView>(R.id.tv_time)
        val tv_contact_msg = helper.getView<ImageView>(R.id.tv_contact_msg)
        val ivShare = helper.getView<ImageView>(R.id.iv_share)
        // Only state "0" shows the plain name; any other value, including null, appends the
        // disabled marker.
        if ("0" == item.state) {
            tvName.text = item.name
        } else {
            tvName.text = item.name + " (已停用)"
        }
        tvTime.text = String.format("创建时间：%s", item.atime)
        //客户电话不为空时显示短信
        if (StringUtils.isBlank(item.phone)) {
            tv_contact_msg.visibility = View.GONE
            ivShare.visibility = View.GONE
        } else {
            tv_contact_msg.visibility = View.VISIBLE
            ivShare.visibility = View.VISIBLE
        }
    }

}
