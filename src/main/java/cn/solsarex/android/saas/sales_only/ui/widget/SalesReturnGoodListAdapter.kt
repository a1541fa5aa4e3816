/*
 * Binds stock rows for choosing goods to return, and marks the rows that are already in the return
 * cart. The owner passes in the cart list through setSelectList, which stores it and redraws every
 * row. convert then compares each stock row with that list through GoodUtil.isSameGood and sets
 * the row's colours to match. The board-number setting is read once, when the adapter is created,
 * so a later change to it is not seen by this instance. Agent stock shows owner and container
 * details in place of a batch number.
 */
package cn.solsarex.android.saas.sales_only.ui.widget

import android.text.Html
import android.text.TextUtils
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat

import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.GoodsReturnItem
import cn.solsarex.android.saas.sales_only.entity.Stock
import cn.solsarex.android.saas.sales_only.ui.view.roundview.RoundLinearLayout
import cn.solsarex.android.saas.sales_only.util.GoodUtil
import cn.solsarex.android.saas.sales_only.util.SystemSettingsUtils

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class SalesReturnGoodListAdapter(data: MutableList<Stock>?) : BaseQuickAdapter<Stock, BaseViewHolder>(R.layout.item_sales_brevity_good_select, data), LoadMoreModule {

    /**
     * Cart items that rows are matched against; when it is null, no row is shown as selected.
     */
    private var selectProduct: List<GoodsReturnItem>? = mutableListOf()
    private val isOpenBoard = SystemSettingsUtils.isOpenBoard()
    /**
     * Keeps the given list itself and forces a full rebind, because any row's selected state may
     * have changed.
     */
    fun setSelectList(selectProduct: List<GoodsReturnItem>?) {
        this.selectProduct = selectProduct
        notifyDataSetChanged()
    }

    override fun convert(helper: BaseViewHolder, item: Stock) {
        var selected = false
        val vgRoot: RoundLinearLayout = helper.getView(R.id.vg_root)
        val tvName: TextView = helper.getView(R.id.tv_name)
        val tvBatch: TextView = helper.getView(R.id.tv_batch_info)
        val tvBoardNum: TextView = helper.getView(R.id.tv_board_num)//板号
        val tvStock: TextView = helper.getView(R.id.tv_stock) //商品规格不显示库存
        // The stock count is always hidden in this list.
        tvStock.visibility = View.GONE
        tvName.text = item.define_name?.trim()
        // Agent rows in FIFO mode show only the owner name. Other agent rows show the container
        // number, two spaces, then the owner name, with the owner part coloured through an HTML
        // font tag.
        if (item.isAgent) {
            if (item.isAgentFifo) {
                tvBatch.text = item.owner_name
            } else {
                tvBatch.text = Html.fromHtml(item.container_no +"  "+"<font color='#374151'>"+item.owner_name+"</font>")
            }
        } else {
            tvBatch.text = item.batch_number
        }
        // The board number is shown only when the setting is on, the stock is flagged "1" and the
        // number is non-empty. Otherwise the view is hidden, so a reused view never shows an old
        // value.
        if (isOpenBoard && "1" == item.is_board && !TextUtils.isEmpty(item.board_number)) {
            tvBoardNum.text = "板号:" + item.board_number
            tvBoardNum.visibility = View.VISIBLE
        } else {
            tvBoardNum.visibility = View.GONE
        }
        // return@forEach ends only the current lambda call, so the loop goes on checking later
        // items. The result is the same either way, because selected only ever changes to true.
        selectProduct?.forEach { product ->
            if (GoodUtil.isSameGood(item, product)) {
                selected = true
                return@forEach
            }
        }
        // Both branches set the colours on every bind, so a recycled row never keeps an earlier
        // highlight.
        if (selected) {//已经加入购物车
            vgRoot.setRvBackgroundColor(ContextCompat.getColor(context, R.color.color_FFF5F5),
                    ContextCompat.getColor(context, R.color.color_F40C0C))
        } else {
            vgRoot.setRvBackgroundColor(ContextCompat.getColor(context, R.color.color_white),
                    ContextCompat.getColor(context, R.color.transparent))
        }
    }


}
