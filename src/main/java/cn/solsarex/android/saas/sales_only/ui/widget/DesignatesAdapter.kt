/*
 * Lists parallel orders, numbering each row and showing the customer, creation time, goods and
 * total. The incomplete tag is hidden for complete orders.
 */
package cn.solsarex.android.saas.sales_only.ui.widget

import cn.solsarex.android.common.util.DateUtils
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.ParallelOrder

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class DesignatesAdapter : BaseQuickAdapter<ParallelOrder, BaseViewHolder>(R.layout.item_designates) {
    override fun convert(helper: BaseViewHolder, item: ParallelOrder) {
        // The number is data.indexOf(item) plus one, found from the first entry equal to item; for
        // the third entry the name reads "(3)" followed by customName. setGone hides the tag when
        // incomplete is false.
        helper.setText(R.id.tv_name, "(" + (data.indexOf(item) + 1) + ")" + item.customName)
                .setText(R.id.tv_time, DateUtils.toString(item.createTime, "yyyy-MM-dd HH:mm"))
                .setText(R.id.tv_good_names, "商品：" + item.goodNames)
                .setText(R.id.tv_total_price, "¥" + item.goodTotal)
                .setGone(R.id.tv_incompeleted, !item.incomplete)
    }
}
