/*
 * Lists plastic boxes with name, count and deposit shown as given. A total comes from
 * PlasticBox.getTotalPrice and is formatted by NumberUtils to Constant.DEFAULT_SCALE places.
 */
package cn.solsarex.android.saas.sales_only.ui.widget

import android.widget.TextView

import cn.solsarex.android.common.util.NumberUtils
import cn.solsarex.android.saas.sales_only.Constant
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.PlasticBox

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class ReturnBoxAdapter(data: MutableList<PlasticBox>?) :
    BaseQuickAdapter<PlasticBox, BaseViewHolder>(R.layout.item_list_return_box, data) {

    override fun convert(helper: BaseViewHolder, item: PlasticBox) {
        val tvName = helper.getView<TextView>(R.id.tv_box_name)
        val tvCount = helper.getView<TextView>(R.id.tv_box_count)
        val tvDeposit = helper.getView<TextView>(R.id.tv_plastic_deposit)
        val tvTotalDeposit = helper.getView<TextView>(R.id.tv_total_price)

        tvName.text = item.name
        // Count and deposit are assigned without formatting, so they show exactly as the entity
        // holds them.
        tvCount.text = item.count
        tvDeposit.text = item.deposit

        // Only the total is formatted here; how it is computed belongs to PlasticBox.
        tvTotalDeposit.text = NumberUtils.toString(item.getTotalPrice(), Constant.DEFAULT_SCALE)

    }
}
