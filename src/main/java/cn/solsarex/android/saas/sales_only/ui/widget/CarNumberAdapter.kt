/*
 * Binds each string as the text of one row's tv_name, with no selection or click state of its own.
 */
package cn.solsarex.android.saas.sales_only.ui.widget

import android.widget.TextView

import cn.solsarex.android.saas.sales_only.R

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class CarNumberAdapter(data: MutableList<String>) : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_customer_car_number, data) {
    override fun convert(helper: BaseViewHolder, item: String) {
        helper.getView<TextView>(R.id.tv_name).text = item
    }
}
