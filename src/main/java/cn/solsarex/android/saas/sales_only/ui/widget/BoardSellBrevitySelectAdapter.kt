/*
 * Binds product boards for a short sell-board picker, colouring the board number and a status
 * badge by stock. A board counts as sellable when is_empty() returns "0" or the saved shop setting
 * no_batch_cancel_stock is "1". A sellable board with an id gets an enabled 整板销售 badge, and one
 * without an id has its badge hidden. Any other board gets a disabled 无库存 badge.
 */
package cn.solsarex.android.saas.sales_only.ui.widget

import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat

import cn.solsarex.android.common.util.SpUtils
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.ProductBoardEntity
import cn.solsarex.android.saas.sales_only.entity.ShopSetEntity
import cn.solsarex.android.saas.sales_only.ui.view.roundview.RoundTextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class BoardSellBrevitySelectAdapter(list: MutableList<ProductBoardEntity>?) : BaseQuickAdapter<ProductBoardEntity, BaseViewHolder>(R.layout.item_sell_brevity_board_select, list) {
    var selectId: String? = null
    override fun convert(helper: BaseViewHolder, item: ProductBoardEntity) {
        val tvBoardNumber = helper.getView<TextView>(R.id.tv_board_number)
        val tvBoardStatus = helper.getView<RoundTextView>(R.id.tv_board_status)
        tvBoardNumber.text = item.board_number
        // is_empty 为 "0" 表示有库存
        val isEmpty = item.is_empty()== "0"
        // Shop settings are read from SpUtils on every bind; when no entry is stored, shopInfo is
        // null and negative stock counts as not allowed.
        val shopInfo = SpUtils.get("sp_shop_settings", ShopSetEntity::class.java)
        val negativeStock = if (shopInfo?.no_batch_cancel_stock=="1") true else false

        // Either condition makes the board sellable, so with no_batch_cancel_stock set even an
        // out-of-stock board is offered for sale.
        if (isEmpty || negativeStock ) {
            tvBoardNumber.setTextColor(ContextCompat.getColor(context, R.color.color_line_title))
            // A board without an id gets no badge, and the badge is also disabled.
            if (item.id.isNullOrEmpty()) {
                tvBoardStatus.setVisibility(View.GONE)
                tvBoardStatus.setEnabled(false)

            } else {
                tvBoardStatus.setVisibility(View.VISIBLE)
                tvBoardStatus.setText("整板销售")
                tvBoardStatus.setRvStrokeColor(ContextCompat.getColor(context, R.color.color_F40C0C))
                tvBoardStatus.setTextColor(ContextCompat.getColor(context, R.color.color_F40C0C))
                tvBoardStatus.setEnabled(true)
            }
        } else {
            tvBoardStatus.setText("无库存")
            tvBoardStatus.setRvStrokeColor(ContextCompat.getColor(context, R.color.color_9CA3AF))
            tvBoardStatus.setTextColor(ContextCompat.getColor(context, R.color.color_9CA3AF))
            tvBoardStatus.setEnabled(false)
            tvBoardNumber.setTextColor(ContextCompat.getColor(context, R.color.color_9CA3AF))

        }
    }
}
